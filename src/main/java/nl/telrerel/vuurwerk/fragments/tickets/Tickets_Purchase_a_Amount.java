/*
 * Runs the first ticket-purchase step: it shows the event details and one row per available
 * ticket, each with a quantity spinner. On creation it calls the events web service. The wsn 8
 * broadcast then builds the rows from local storage through loadTicketLists. Changing a spinner
 * sends a lock or unlock request to the shopping basket, and the wsn 11 reply either commits the
 * new quantity or puts the spinner back. All tickets, quantities, the cart id and the totals live
 * in telrerelActivity.ticketList, which the next fragment reads.
 */
package nl.telrerel.vuurwerk.fragments.tickets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.fragments.MyFragment;
import nl.telrerel.vuurwerk.storage.Queries;

public final class Tickets_Purchase_a_Amount extends MyFragment {
	private View v;
	private TableLayout itemListLayout;
	private Cursor c;
	private TextView totalPriceTxtView;
	private TextView totalAmountTxtView;
	private final String LOG_TAG = "Tickets_PurchaseAmount";
	/**
	 * Row index of the basket change waiting for its wsn 11 reply. It is set in onItemSelected
	 * together with selectedValue, containerButton and containerSpinner, and onReceive reads all
	 * four.
	 */
	private int indice_component;
	private String selectedValue;
	private Button containerButton;
	private Spinner containerSpinner;
	/**
	 * Gate for spinner selections: only a selection made after the user taps a row button sends a
	 * basket request. The adapter setup and initSpinner's setSelection can fire onItemSelected
	 * while this is false, and those calls are ignored.
	 */
	private boolean isAvailableToUpdate = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching, because the fragment framework adds the returned view to the
		// container itself.
		v = inflater.inflate(R.layout.tickets_purchase_a_amount, container,
				false);
		
		Tickets_Purchase_Progress tp = (Tickets_Purchase_Progress) v
				.findViewById(R.id.ticketsProgressBar);
		tp.setStep(Tickets_Purchase_Progress.STEP_A_AMOUNT);

		itemListLayout = (TableLayout) v
				.findViewById(R.id.productsTicketsLayouts);
		totalPriceTxtView = (TextView) v.findViewById(R.id.totalPriceTickets);
		totalAmountTxtView = (TextView) v.findViewById(R.id.totalAmountTickets);
		v.findViewById(R.id.TicketsPurchaseButtonNext).setOnClickListener(
				listener);
		// The content stays hidden until a broadcast reaches onReceive, which calls hideLoading.
		showLoading();
		telrerelApi.getEvents(TelreRelActivity.event.paylogic_event_id, TelreRelActivity.event.pos_id);
		// Fills the event labels with empty placeholders; setEventView overwrites them once the
		// event info is loaded.
		setLabels();
		isAvailableToUpdate = false;
		return v;
	}

	private void setLabels() {
		((TextView) v.findViewById(R.id.TicketsPurchaseSuccessName))
		.setText(Html.fromHtml(String.format(getResources().getString(
				R.string.ticketsPurchaseSuccessName), "")));
				((TextView) v.findViewById(R.id.TicketsPurchaseSuccessDate))
		.setText(Html.fromHtml(String.format(getResources().getString(
				R.string.ticketsPurchaseSuccessDate), "")));
				((TextView) v.findViewById(R.id.TicketsPurchaseSuccessLocation))
		.setText(Html.fromHtml(String.format(getResources().getString(
				R.string.ticketsPurchaseSuccessLocation), "")));
		((TextView) v.findViewById(R.id.TicketsPurchaseIntro)).setText(Html
				.fromHtml(String.format(getResources().getString(
						R.string.ticketsPurchaseIntro), TelreRelActivity.event.name)));
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onReceive(Context context, Intent i) {
		int webServiceType = i.getExtras().getInt("wsn");
		// 11: shopping basket modified, 8: events loaded
		if (webServiceType == 11) {
			// Closes the progress dialog that onItemSelected opened before sending the basket
			// request.
			deleteProgressDialog();
			MyLog.e(LOG_TAG, "onReceive Broadcast recieved modifyTickets");
			int result = i.getExtras().getInt("r");
			if (result != 200) {
				handleErrorMessage(result);
				// The flag is cleared before the revert, so the setSelection below does not send
				// another basket request. The spinner returns to the stored quantity: if 2 was
				// stored and 3 failed, it shows "2" again.
				isAvailableToUpdate = false;
				containerSpinner.setSelection(((ArrayAdapter<String>) containerSpinner.getAdapter()).getPosition(Integer.toString(telrerelActivity.ticketList.getTicket(indice_component).selectedQuantity)));
			} else {
				// On success the reply's cart id replaces the stored one, so later lock or unlock
				// calls use the same basket.
				String id_cart = i.getExtras().getString("cart_id");
				telrerelActivity.ticketList.cart_id = id_cart;
				containerButton.setText(selectedValue);
				telrerelActivity.ticketList.updateTicket(indice_component, selectedValue);
				// Totals are recomputed from ticketList. String.format uses the default locale, so
				// a total of 12.5 shows as "€ 12.50" or "€ 12,50".
				telrerelActivity.ticketList.totalCalculate();
				totalPriceTxtView.setText("€ "
						+ String.format("%.2f", telrerelActivity.ticketList.totalPrice));
				totalAmountTxtView.setText(Integer.toString(telrerelActivity.ticketList.totalQuantity));
			}
		} else if (webServiceType == 8) {
			MyLog.e(LOG_TAG, "onReceive Broadcast recieved getEvents");
			int result = i.getExtras().getInt("r");
			// A 401 result is treated like success, and the rows are still built from local
			// storage.
			if (result != 200 && result != 401) {				
				handleErrorMessage(result);
				deleteProgressDialog();
			} else {
				MyLog.e(LOG_TAG, "onReceive loadTickets");
				loadTicketLists();
			}
		}
		// Runs for every broadcast this fragment receives, whatever its wsn value.
		hideLoading();
	}

	/**
	 * Order matters: rows are built while showFirstTime is still true, so the first build adds the
	 * tickets to ticketList. Clearing the flag makes later builds read names, prices and limits
	 * from ticketList instead of adding duplicates.
	 */
	protected void loadTicketLists() {
		this.setEventView();
		setTickets();
		telrerelActivity.ticketList.showFirstTime = false;
		telrerelActivity.ticketList.totalCalculate();
		totalPriceTxtView.setText("€ "
				+ String.format("%.2f", telrerelActivity.ticketList.totalPrice));
		totalAmountTxtView.setText(Integer.toString(telrerelActivity.ticketList.totalQuantity));
	}

	/**
	 * Uses only the first row of the event-info cursor. If the cursor is empty, the placeholder
	 * labels from setLabels stay.
	 */
	private void setEventView() {
		c = Queries.getEventInfo(telrerelActivity);
		if (c.getCount() != 0) {
			c.moveToFirst();
			((TextView) v.findViewById(R.id.TicketsPurchaseSuccessName))
					.setText(Html.fromHtml(String.format(getResources().getString(
							R.string.ticketsPurchaseSuccessName)
							, c.getString(c
									.getColumnIndex("title")))));
			((TextView) v.findViewById(R.id.TicketsPurchaseSuccessDate))
					.setText(Html.fromHtml(String.format(getResources().getString(
							R.string.ticketsPurchaseSuccessDate)
							, splitUniversalFormaDate(c.getString(c
									.getColumnIndex("start"))))));
			((TextView) v.findViewById(R.id.TicketsPurchaseSuccessLocation))
					.setText(Html.fromHtml(String.format(getResources().getString(
							R.string.ticketsPurchaseSuccessLocation)
							, c.getString(c
									.getColumnIndex("location")))));

		}
	}

	/**
	 * Each cursor row becomes one row view, and count is both its position and its ticketList
	 * index. The else branch reads getTicket(count), so the query must return the tickets in the
	 * same order on every build. min_amt and max_amt must be numeric text, or Integer.parseInt
	 * throws.
	 */
	private void setTickets() {
		Integer amountMax, amountMin;
		String id_product;
		MyLog.e(LOG_TAG, "setTickets");
		c = Queries.getAvailableTickets(telrerelActivity);
		String[] numbers;
		if (c.getCount() <= 0) {
			this.showNoTicketsAvailable();
		} else {
			c.moveToFirst();
			int count = 0;
			while (!c.isAfterLast()) {
				String name = c.getString(c
						.getColumnIndex("name"));
				String subtitle = c
						.getString(c
								.getColumnIndex("subtitle"));
				String price = c
						.getString(c
								.getColumnIndex("amount"));
				String amountMinStr = c
						.getString(c
								.getColumnIndex("min_amt"));
				String amountMaxStr = c.
						getString(c
								.getColumnIndex("max_amt"));
				amountMax = Integer.parseInt(amountMaxStr);
				amountMin = Integer.parseInt(amountMinStr);
				id_product = c.getString(c.getColumnIndex("id_telrerel"));
				// A missing price, stored as null or as the text "null", counts as free so
				// Double.parseDouble does not fail.
				if (price == null || price.equals("null")) {
					price = "0.0";
				}
				
				LayoutInflater mInflater = LayoutInflater.from(telrerelActivity);				
				RelativeLayout nuevo = (RelativeLayout) mInflater.inflate(R.layout.tickets_purchase_a_amount_row, null);
				TextView nameTxtView = (TextView) nuevo.findViewById(R.id.productTextViewRow);
				TextView priceTxtView = (TextView) nuevo.findViewById(R.id.priceTextView);
				TextView meterTxtView = (TextView) nuevo.findViewById(R.id.meterTextViewRow);	
				Spinner spinner = (Spinner) nuevo.findViewById(R.id.amountSpinner);
				Button button = (Button) nuevo.findViewById(R.id.btAmount);

				// Filling the spinner with content
				if (telrerelActivity.ticketList.showFirstTime) {
					MyLog.e(LOG_TAG, "setTickets showFirstTime");
					// On the first build each ticket is registered with selected quantity 0 and
					// the cursor's min and max limits.
					telrerelActivity.ticketList.addTicket(id_product, name + "\n" + subtitle,
							Double.parseDouble(price), 0,
							amountMin, amountMax);
					nameTxtView.setText(name + "\n" + subtitle);
					MyLog.i("TicketsAmount", "ticketName: " + name + "\n" + subtitle);					
					priceTxtView.setText("€ "
							+ String.format("%.2f", Double.parseDouble(price)));
					meterTxtView.setText(Integer.toString(count));
					
					numbers = this.getNumbersArray(amountMin, amountMax);										
					ArrayAdapter<String> adapter =
							new ArrayAdapter<String>(telrerelActivity, android.R.layout.simple_spinner_dropdown_item, numbers);
					spinner.setAdapter(adapter);
				} else {
					// On later builds only the cursor's row count is used; every shown value comes
					// from the stored ticket at the same index.
					MyLog.e(LOG_TAG, "setTickets showFirstTime else");
					nameTxtView.setText(telrerelActivity.ticketList.getTicket(count).name);
					MyLog.i("TicketsAmount", "ticketName: " + telrerelActivity.ticketList.getTicket(count).name);					
					priceTxtView.setText("€ "
							+ String.format("%.2f", telrerelActivity.ticketList.getTicket(count).price));
					meterTxtView.setText(Integer.toString(count));
					
					int min = telrerelActivity.ticketList.getTicket(count).minQuantity;
					int max = telrerelActivity.ticketList.getTicket(count).maxQuantity;
					numbers = this.getNumbersArray(min, max);
					ArrayAdapter<String> adapter =
							new ArrayAdapter<String>(telrerelActivity, android.R.layout.simple_spinner_dropdown_item, numbers);
					spinner.setAdapter(adapter);
				}
				initSpinner(spinner, button, count);
				itemListLayout.addView(nuevo, new TableLayout.LayoutParams(
						TableLayout.LayoutParams.MATCH_PARENT,
						TableLayout.LayoutParams.WRAP_CONTENT));
				
				c.moveToNext();
				count++;
			}
		}
	}
	
	/**
	 * Selects the spinner entry equal to the stored quantity and copies it onto the button. If no
	 * entry matches, the spinner keeps its default and the button text is left unchanged. The
	 * button opens the spinner and arms isAvailableToUpdate, so the user's next pick is sent to
	 * the basket.
	 */
	private void initSpinner(Spinner spinner, Button button, int count) {
		for(int i = 0; i < spinner.getCount(); i++) {
			int aux = Integer.parseInt(spinner.getItemAtPosition(i).toString());
			if(aux ==  telrerelActivity.ticketList.getQuantityTicket(count)) {
				spinner.setSelection(i);
				button.setText(spinner.getItemAtPosition(i).toString());
			}
		}
		final Button botton = button;
		final Spinner spinn = spinner;
		
		View.OnClickListener listener = new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				spinn.performClick();
				isAvailableToUpdate = true;				
			}
		};
		
		button.setOnClickListener(listener);
		
		// Each row's listener keeps its own index, so a selection always refers to its own ticket.
		final int aux_num_element = count;
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> spinnerAdap, View v,
					int position, long id) {
				if(isAvailableToUpdate) {				
					String id_prod = telrerelActivity.ticketList.getTicket(aux_num_element).id_ticket;
					String operation;
					String selectedVal = (String) spinnerAdap.getSelectedItem();
					int currentVal = telrerelActivity.ticketList.getTicket(aux_num_element).selectedQuantity;
					int newVal = 0;
					try {
						newVal = Integer.parseInt(selectedVal);
					} catch (NumberFormatException nfe) {
						nfe.printStackTrace();
					}
	
					// Only a higher quantity locks; a lower or equal one unlocks. Going from 1 to
					// 3 sends "lock" with "3" and 1. If the text does not parse, newVal stays 0
					// and the request becomes an unlock.
					if(currentVal < newVal) {
						operation = "lock";
					} else {
						operation = "unlock";
					}
					activateProgressDialog("", getResources().getString(R.string.ticketsPurchaseLock));
					telrerelApi.setShoppingBasket(TelreRelActivity.event.paylogic_event_id, operation,
							telrerelActivity.ticketList.cart_id, id_prod, selectedVal, currentVal, TelreRelActivity.event.pos_id);
					
					// Saved after the request is sent and read when the wsn 11 reply arrives. A
					// newer selection made before that reply overwrites them.
					containerButton = botton;
					containerSpinner = spinn;
					indice_component = aux_num_element;
					selectedValue = selectedVal;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				return;				
			}
		});
	}
	
	/**
	 * Returns the spinner choices as text. When min is above 0, "0" is put first so the ticket can
	 * still be left out: min 2, max 4 gives "0","2","3","4". With min 0, max 3 the result is "0"
	 * to "3". The array size assumes max is not below min.
	 */
	private String[] getNumbersArray(int min, int max) {
		String[] numbers;
		int j;
		
		if(min <= 0) {
			numbers = new String[max-min+1];
			j = 0;
		} else {
			numbers = new String[max-min+2];
			numbers[0] = "0";
			j = 1;
		}
		
		for (int i=min; i<=max; i++) {
			numbers[j] = Integer.toString(i);
			j++;
		}		
		return numbers;
	}
	
	private void showNoTicketsAvailable() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Pressing OK or cancelling the dialog both pop the back stack and leave this step.
		builder.setMessage(
				this.getString(R.string.ticketsNoTicketsAvailable, TelreRelActivity.event.name))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						telrerelActivity.getSupportFragmentManager().popBackStack();
						dialog.dismiss();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						telrerelActivity.getSupportFragmentManager().popBackStack();
						dialog.dismiss();
					}
				}).setTitle(R.string.dialog_warning);
		AlertDialog alert = builder.create();
		showDialog(alert);
	}

	// Handles the next button
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.TicketsPurchaseButtonNext:
				// totalQuantity is only up to date after a totalCalculate call, which
				// loadTicketLists and each successful basket reply make.
				if (telrerelActivity.ticketList.totalQuantity != 0) {
					telrerelActivity.startMainFragment(
							new Tickets_Purchase_b_Overview(),
							"tickets_overview");
				} else {
					showMessage(getResources().getString(
							R.string.ticketsPurchaseSelectTickets), v.getContext());
				}
				break;
			default:
				break;

			}
		}
	};

	private void showLoading() {
		// Any exception while changing visibility is caught and printed, so a missing view does
		// not stop onCreateView.
		try {
			v.findViewById(R.id.ticketContentContainer).setVisibility(View.GONE);
			v.findViewById(R.id.TicketsPurchaseButtonNext).setVisibility(View.GONE);
			v.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hideLoading() {
		try {
			v.findViewById(R.id.progressBar).setVisibility(View.GONE);
			v.findViewById(R.id.TicketsPurchaseButtonNext).setVisibility(View.VISIBLE);
			v.findViewById(R.id.ticketContentContainer).setVisibility(View.VISIBLE);
			// Focus moves to the ticket list; a failure here is also only printed.
			this.itemListLayout.requestFocus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
