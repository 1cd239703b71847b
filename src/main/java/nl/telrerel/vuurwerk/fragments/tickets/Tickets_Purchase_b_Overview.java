/*
 * Runs the overview step of the ticket purchase: it lists each ticket whose selected quantity is
 * not zero, with the total price and count. On creation it asks the web service for the shopping
 * basket of the stored cart id. The wsn 12 broadcast with result 200 then triggers
 * loadTicketLists. The rows and totals come from telrerelActivity.ticketList as the amount step
 * left it. The next button goes to the payment-method step for users logged in by Paylogic, and to
 * the login step for everyone else.
 */
package nl.telrerel.vuurwerk.fragments.tickets;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.content.TicketList;
import nl.telrerel.vuurwerk.fragments.MyFragment;
import nl.telrerel.vuurwerk.storage.Queries;

public final class Tickets_Purchase_b_Overview extends MyFragment {
	private View v;
	private LinearLayout itemListLayout;
	private Cursor c;
	private TextView totalPriceTxtView;
	private TextView totalAmountTxtView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.tickets_purchase_b_overview, container,
				false);
		
		Tickets_Purchase_Progress tp = (Tickets_Purchase_Progress) v
				.findViewById(R.id.ticketsProgressBar);
		tp.setStep(Tickets_Purchase_Progress.STEP_B_OVERVIEW);

		itemListLayout = (LinearLayout) v
				.findViewById(R.id.productsOverviewTicketsLayout);
		totalPriceTxtView = (TextView) v.findViewById(R.id.totalPriceTickets);
		totalAmountTxtView = (TextView) v.findViewById(R.id.totalAmountTickets);

		v.findViewById(R.id.TicketsPurchaseButtonNext).setOnClickListener(listener);
		
		((TextView) v.findViewById(R.id.TicketsPurchaseSuccessName))
		.setText(Html.fromHtml(String.format(getResources().getString(
				R.string.ticketsPurchaseSuccessName), "")));
				((TextView) v.findViewById(R.id.TicketsPurchaseSuccessDate))
		.setText(Html.fromHtml(String.format(getResources().getString(
				R.string.ticketsPurchaseSuccessDate), "")));
				((TextView) v.findViewById(R.id.TicketsPurchaseSuccessLocation))
		.setText(Html.fromHtml(String.format(getResources().getString(
				R.string.ticketsPurchaseSuccessLocation), "")));
		// The content stays hidden until a broadcast reaches onReceive and hideLoading runs.
		showLoading();
		telrerelApi.getShopingBasket(telrerelActivity.ticketList.cart_id);
				((TextView) v.findViewById(R.id.TicketsPurchaseIntro))
				.setText(Html.fromHtml(String.format(getResources().getString(
						R.string.ticketsPurchaseIntro), TelreRelActivity.event.name)));
				return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onReceive(Context context, Intent i) {
		int webServiceType = i.getExtras().getInt("wsn");
		// The result is read before the type check, but only wsn 12 uses it.
		int result = i.getExtras().getInt("r");
		// 12: shopping basket loaded
		if (webServiceType == 12) {
			MyLog.e("Tickets_FirstStep", "Broadcast recieved");
			if (result != 200) {
				handleErrorMessage(result);
			} else {
				loadTicketLists();
			}
		}
		// Runs for every received broadcast, so the view shows again even after an error or an
		// unrelated wsn value.
		hideLoading();
	}

	/**
	 * The event labels are filled from the first cursor row, or keep their empty placeholders when
	 * the cursor is empty. Each call appends rows to the layout without clearing old ones.
	 */
	protected void loadTicketLists() {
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
		
		LayoutInflater mInflater = LayoutInflater.from(telrerelActivity);
		int elementsNumber = telrerelActivity.ticketList.ticketsList.size();
		for (int i = 0; i<elementsNumber; i++) {
			TicketList.TicketItem aux = telrerelActivity.ticketList.getTicket(i);
			// Tickets with quantity 0 are skipped: stored quantities 0, 2, 1 produce two rows,
			// showing 2 and 1.
			if(aux.selectedQuantity != 0) {
				RelativeLayout nuevo = (RelativeLayout) mInflater.inflate(R.layout.tickets_purchase_b_overview_row, null);
				
				TextView nameTxtView = (TextView) nuevo.findViewById(R.id.productTextViewOverview);
				TextView priceTxtView = (TextView) nuevo.findViewById(R.id.priceTextViewOverview);
				TextView meterTxtView = (TextView) nuevo.findViewById(R.id.amountTextViewOverview);
					
				nameTxtView.setText(aux.name);
				priceTxtView.setText("€ "
						+ String.format("%.2f", aux.price));
					
				Integer quantity = aux.selectedQuantity;
				meterTxtView.setText(Integer.toString(quantity));
				itemListLayout.addView(nuevo, new TableLayout.LayoutParams(
												TableLayout.LayoutParams.MATCH_PARENT,
												TableLayout.LayoutParams.WRAP_CONTENT));
			}
		}
		
		// The totals are recomputed from every ticket in the list. Unlisted tickets have quantity
		// 0, so they do not change the count.
		telrerelActivity.ticketList.totalCalculate();
		totalPriceTxtView.setText("€ "
				+ String.format("%.2f", telrerelActivity.ticketList.totalPrice));
		totalAmountTxtView.setText(Integer.toString(telrerelActivity.ticketList.totalQuantity));
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.TicketsPurchaseButtonNext:
				// Here v is the clicked button, which findViewById returns for its own id. It is
				// made unclickable so a second tap cannot start the next fragment twice.
				v.findViewById(R.id.TicketsPurchaseButtonNext).setClickable(false);
				// A Paylogic session skips the login step and goes straight to choosing a payment
				// method.
				if(telrerelActivity.user.session.isLoggedInByPaylogic) {
					MyLog.e("Ticket_Purchase_Overview", "Get payment methods");
					telrerelActivity.startMainFragment(
							new Tickets_Purchase_d_Method(), "tickets_payment_method");
				} else {
					MyLog.e("Ticket_Purchase_Overview", "No user session token");
					telrerelActivity.startMainFragment(
							new Tickets_Purchase_c_Login(), "tickets_login");
				}
				
				break;
			default:
				break;

			}
		}
	};

	private void showLoading() {
		// Exceptions from changing visibility are caught and printed instead of being thrown out
		// of onCreateView.
		try {
			v.findViewById(R.id.ticketContentContainer).setVisibility(View.GONE);
			v.findViewById(R.id.TicketsPurchaseButtonNext).setVisibility(View.GONE);
			v.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hideLoading() {
		// Reverses showLoading and gives focus to the ticket list; any exception is only printed.
		try {
			v.findViewById(R.id.progressBar).setVisibility(View.GONE);
			v.findViewById(R.id.TicketsPurchaseButtonNext).setVisibility(View.VISIBLE);
			v.findViewById(R.id.ticketContentContainer).setVisibility(View.VISIBLE);
			this.itemListLayout.requestFocus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
