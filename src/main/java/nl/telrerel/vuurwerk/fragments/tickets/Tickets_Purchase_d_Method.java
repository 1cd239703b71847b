/*
 * Runs the payment method step for the current cart. onCreateView requests the cart's payment
 * methods and shows the spinner. A broadcast with "wsn" 24 and result 200 calls
 * loadPaymentMethods, which builds one row per stored method: its logo, its name and its amount in
 * the left column, and a radio button in a RadioGroup in the right column. Pressing Next with a
 * method checked does three things: it starts UpdatePriceTask to store that method's amount,
 * stores the method id on the ticket list, and requests the payment URL. A "wsn" 23 broadcast with
 * result 200 then opens the payment fragment with that URL. Result -2 shows the server's error
 * text; any other code goes to the general error handling.
 */
package nl.telrerel.vuurwerk.fragments.tickets;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.app.IntentReceiver;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.data.Constants;
import nl.telrerel.vuurwerk.fragments.MyFragment;
import nl.telrerel.vuurwerk.storage.tables.TicketsTable;

public final class Tickets_Purchase_d_Method extends MyFragment implements IntentReceiver {
	
	/**
	 * Holds one radio button per method. It is created in onCreateView with the activity as
	 * context and added to the right column only after the last row is built.
	 */
	private RadioGroup rg;
	private LinearLayout itemListLayoutLeft;
	private LinearLayout itemListLayoutRight;
	private View v;
	/**
	 * Cursor over the payment methods table, opened by loadPaymentMethods through managedQuery.
	 */
	private Cursor c;
	/**
	 * Id of the checked radio button. Because button ids are set from method_id, this is the
	 * chosen method id.
	 */
	private Integer rbid;
	private static final String LOG_TAG = "PurchasePaymentMethod";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		v = inflater.inflate(R.layout.tickets_purchase_d_method, container, false);
		Tickets_Purchase_Progress window = (Tickets_Purchase_Progress) v.findViewById(R.id.ticketsProgressBar);
		window.setStep(Tickets_Purchase_Progress.STEP_D_METHOD);
		itemListLayoutLeft = (LinearLayout) v.findViewById(R.id.radioGroupLayout1);
		itemListLayoutRight = (LinearLayout) v.findViewById(R.id.radioGroupLayout2);
		v.findViewById(R.id.TicketsPurchaseButtonNext).setOnClickListener(listener);
		rg = new RadioGroup(telrerelActivity);
		c = null;
		showLoading();
	    telrerelApi.getPaymentMethods(telrerelActivity.ticketList.cart_id);
		return v;
	}
		
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onReceive(Context context, Intent intent){
		deleteProgressDialog();
		
		int webServiceType = intent.getExtras().getInt("wsn");
		int result = intent.getExtras().getInt("r");

		// "wsn" 23 with result 200 carries the payment URL, which is handed to the payment
		// fragment as "url_parameter".
		if(webServiceType == 23) {
			if(result == 200) {	
				String url = intent.getExtras().getString("url");
				Tickets_Purchase_e_Payment fragment = new Tickets_Purchase_e_Payment();
            	Bundle args = new Bundle();
                args.putString("url_parameter", url);
                fragment.setArguments(args);
				telrerelActivity.startMainFragment(fragment, "tickets_payment");
			} else if(result == -2){ 
				//Error with message
				MyLog.e(LOG_TAG, "Error with message");
				// Result -2 shows the "error" extra under the general error title.
				showMessage(R.string.general_error, intent.getStringExtra("error"));
			} else {
				MyLog.e(LOG_TAG, "Error");
				handleErrorMessage(result);
			}
		} else if (webServiceType == 24){
			if(result == 200){
				loadPaymentMethods();	
			} else if(result == -2){ 
				//Error with message
				MyLog.e(LOG_TAG, "Error with message");
				showMessage(R.string.general_error, intent.getStringExtra("error"));
			} else {
				MyLog.e(LOG_TAG, "Error");
				handleErrorMessage(result);
			}
		}
		
		// After any broadcast, whatever its result, the content and the Next button are shown
		// again.
		hideLoading();
	}
	
	private void loadPaymentMethods(){
		String auxName = "";
		// Reads method_id, logo and max_amount for every stored method, with no filter and no sort
		// order.
		c = getActivity().managedQuery(TicketsTable.Payments_Methods.TABLE_URI,
    			new String[] {"method_id",
    							"logo",
    							"max_amount"
    						}, null, null, null);
    	
    	// With no rows nothing is added, and the right column stays without a RadioGroup.
    	if(c.getCount() != 0){
    		c.moveToFirst();
    		
    		rg.setOrientation(RadioGroup.VERTICAL);
      		
    		// One pass per row. After the last row, moveToNext fails, the filled group is added to
    		// the right column and the loop ends.
    		while (true){
    			auxName = "";
    			RelativeLayout ll = new RelativeLayout(telrerelActivity);
    			RelativeLayout.LayoutParams relativeLayout = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.avatar_height),(int) getResources().getDimension(R.dimen.avatar_width));
    			
    			// The logo value is matched against the first element of each PAYMENT_METHODS
    			// pair; the second element of the matching pair names the drawable. The logo value
    			// is also shown as the row text.
    			String aux = c.getString(c.getColumnIndex("logo"));
    			// max_amount is stored as text and formatted to two decimals in the default
    			// locale, so "12.5" shows as "€ 12.50" or "€ 12,50". A non-numeric value throws
    			// NumberFormatException.
    			double price = Double.parseDouble(c.getString(c.getColumnIndex("max_amount")));
    			String amount = String.format("%.2f", price);
    			
    			for (int i = 0; i < Constants.PAYMENT_METHODS.length; i++) {
    	    		if(Constants.PAYMENT_METHODS[i][0].equals(aux)){
    	    			auxName = Constants.PAYMENT_METHODS[i][1];
    	    			break;
    	    		}
    			}
    			
    			// auxName is still the literal assigned at the start of the row only when no pair
    			// matched, so this comparison selects the fallback drawable pay_default_method.
    			if(auxName == "") auxName = "pay_default_method";
    			
    			MyLog.i(LOG_TAG, "Payment method " + auxName);
    			ImageView imgView = new ImageView(telrerelActivity);
    			// The drawable is resolved by name at runtime from this package's resources.
    			imgView.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(auxName, "drawable", getActivity().getPackageName())));
    			// Each logo gets the same fixed id. That works because each row is its own
    			// RelativeLayout, and the name text is placed RIGHT_OF this id.
    			imgView.setId(69);
    			ll.addView(imgView, relativeLayout);
    			 
    			TextView tv = new TextView(telrerelActivity);
    			tv.setText(aux);
    			tv.setTextAppearance(telrerelActivity, R.style.textLarge);
    			tv.setGravity(Gravity.CENTER_VERTICAL);
    			
    			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,(int) getResources().getDimension(R.dimen.avatar_height));
    			layoutParams.setMargins((int) getResources().getDimension(R.dimen.spacingDefault), 0, 0, 0);
    			layoutParams.addRule(RelativeLayout.RIGHT_OF, imgView.getId());
    		   
    			tv.setLayoutParams(layoutParams);
    			ll.addView(tv);
    			
    			TextView tvAmount = new TextView(telrerelActivity);
    			tvAmount.setText("\u20ac " + amount);
    			tvAmount.setTextAppearance(telrerelActivity, R.style.textSmall);
    			tvAmount.setGravity(Gravity.CENTER_VERTICAL);
    			
    			RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,(int) getResources().getDimension(R.dimen.avatar_height));
    			layoutParams2.setMargins(0, 0, (int) getResources().getDimension(R.dimen.spacingDefault), 0);
    			// The amount is pinned to the row's right edge, inset by the default spacing.
    			layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
    		   
    			tvAmount.setLayoutParams(layoutParams2);
    			ll.addView(tvAmount);
    			
    			// The row goes to the left column and its radio button to the right. Both use the
    			// avatar height, so each button lines up with its row.
    			itemListLayoutLeft.addView(ll);
    			
    			RadioButton rb = new RadioButton(telrerelActivity);
    			// The button id is the parsed method_id, which ties the checked id back to a
    			// method. A non-numeric method_id throws.
    			rb.setId(Integer.parseInt(c.getString(c.getColumnIndex("method_id"))));
    			
    			RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,(int) getResources().getDimension(R.dimen.avatar_height));
    			rb.setLayoutParams(layoutParams3);
    			rb.setMinHeight((int) (getResources().getDimension(R.dimen.avatar_height) / 2));
    			rg.addView(rb);
    			
    			if(!c.moveToNext()) {
    				itemListLayoutRight.addView(rg);
    				break;
    			}
    		}
    	}
		hideLoading();
		
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			switch (v.getId()){
			case R.id.TicketsPurchaseButtonNext:
				
				rbid = rg.getCheckedRadioButtonId();
				// getCheckedRadioButtonId returns -1 when no button is checked, so the user is
				// asked to choose first.
				if(rbid != -1){
					showLoading();
					// The price lookup runs in the background. The payment URL request below is
					// sent right away, without waiting for that task.
					UpdatePriceTask updatePriceTask = new UpdatePriceTask();
					updatePriceTask.execute(new String[] {rbid.toString()});
					telrerelActivity.ticketList.setMethodPayment(rbid.toString());
					telrerelApi.getPaymentsPaylogic(telrerelActivity.ticketList.cart_id, telrerelActivity.ticketList.getMethodPayment());
				} else {
					showMessage(getString(R.string.ticketsSelectPaymentError), v.getContext());
				}
				break;
			}
			
		}
	};
	
	// Looks up the price of the chosen payment method in the background
    private class UpdatePriceTask extends AsyncTask<String, Void, String> {
    	
    	@Override
		protected String doInBackground(String... id_method) {
    		String result = "";
    		try{
    			StringBuilder buffer = new StringBuilder();   
	    		buffer.append("method_id=?");
	    		Cursor cur = getActivity().managedQuery(TicketsTable.Payments_Methods.TABLE_URI,
	        			new String[] {"method_id",
	        							"max_amount"
	        						}, buffer.toString(), id_method, null);
	        	
	        	if(cur.getCount() != 0){
	        		cur.moveToFirst();
	        		
	        		result = cur.getString(cur.getColumnIndex("max_amount"));
	        	}
    		} catch (Exception e){
    			e.printStackTrace();
    		}
			
    		return result;
    	}
    	     
    	/**
    	 * Runs on the main thread and stores the result, which may be empty, as the price for the
    	 * chosen method.
    	 */
    	protected void onPostExecute (String result){
    		telrerelActivity.ticketList.setPrice_with_method_payment(result);
	   	}
    }
	
	/**
	 * Hides the content and the Next button and shows the spinner. It uses v, so it also works
	 * while onCreateView is still running.
	 */
	private void showLoading(){
		try {
			v.findViewById(R.id.ticketContentContainer).setVisibility(View.GONE);
			v.findViewById(R.id.TicketsPurchaseButtonNext).setVisibility(View.GONE);
			v.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Reverse of showLoading: hides the spinner and shows the Next button and the content.
	 */
	private void hideLoading(){
		try {
			v.findViewById(R.id.progressBar).setVisibility(View.GONE);
			v.findViewById(R.id.TicketsPurchaseButtonNext).setVisibility(View.VISIBLE);
			v.findViewById(R.id.ticketContentContainer).setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

}
