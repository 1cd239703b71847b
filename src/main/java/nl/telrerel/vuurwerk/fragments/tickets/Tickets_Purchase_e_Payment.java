/*
 * Runs the payment step, showing the payment page in a JavaScript-enabled WebView. The page URL
 * comes from the "url_parameter" argument, or from a "wsn" 23 broadcast after the URL is requested
 * again. Each finished page URL is checked for a success or an error callback. Success starts the
 * finish fragment; an error clears the back stack and starts the error fragment. The static
 * handleBackPress flag is raised in onCreate and cleared when the step ends. handleBackPress()
 * asks the user before leaving for the Tickets screen.
 */
package nl.telrerel.vuurwerk.fragments.tickets;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.fragments.MyFragment;

public final class Tickets_Purchase_e_Payment extends MyFragment{
	
	private WebView webViewPayment;
	// The view made in onCreateView, where getView() is still null and showLoading already runs.
	private View v;
	/**
	 * Static, so it can be read without an instance. It becomes true in onCreate and on dialog
	 * Cancel, and false on success, on error, or on a confirmed leave.
	 */
	public static boolean handleBackPress = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleBackPress = true;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		v = inflater.inflate(R.layout.tickets_purchase_e_payment, container, false);
		Tickets_Purchase_Progress window = (Tickets_Purchase_Progress) v.findViewById(R.id.ticketsProgressBar);
		window.setStep(Tickets_Purchase_Progress.STEP_E_PAYMENT);
		webViewPayment = (WebView) v.findViewById(R.id.webview_payment);
		webViewPayment.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		Bundle extras = new Bundle();
		extras = getArguments();
		if(extras != null) {
			String url = extras.getString("url_parameter");
			createWebView(url, container.getContext());
		} else {
			telrerelApi.getPaymentsPaylogic(telrerelActivity.ticketList.cart_id, telrerelActivity.ticketList.getMethodPayment());
		}
		// The spinner is shown after loading starts; hideLoading in onPageFinished reverses it.
		showLoading();
		return v;
	}
		
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onReceive(Context context, Intent intent) { 
		// Only "wsn" 23 is handled. Other broadcasts are ignored, and no progress dialog is
		// dismissed here.
		int webServiceType		= intent.getExtras().getInt("wsn");
		if(webServiceType == 23){
			MyLog.e("Tickets_PaymentStep", "Broadcast recieved");
			int result				= intent.getExtras().getInt("r");
			if(result == 200){
				String url = intent.getExtras().getString("url");
				createWebView(url, context);
			} else {
				handleErrorMessage(result);
			}
		}
		
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void createWebView(String url, Context context){
		webViewPayment.getSettings().setJavaScriptEnabled(true);
		webViewPayment.requestFocus(View.FOCUS_DOWN);
		webViewPayment.loadUrl(url);
		webViewPayment.setWebViewClient(new WebViewClient(){
			public void onLoadResource(WebView view, String url) {
				 super.onLoadResource(view, url);				
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				super.shouldOverrideUrlLoading(view, url);
				// All navigation stays inside this WebView.
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);	
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				MyLog.e("Tickets_PaymentStep", "Payment: " + url);
				
				// Success needs "frontoffice" or "vendor" plus "callbacks/success" in the URL, so
				// ".../vendor/callbacks/success" starts the finish fragment.
				if((url.contains("frontoffice") || url.contains("vendor")) && url.contains("callbacks/success")){
					MyLog.i("Tickets_PaymentStep", "Sucess!");
					handleBackPress = false;
					telrerelActivity.startMainFragment(new Tickets_Purchase_f_Finish(), "tickets_finish");
				} 
				// Error needs the same host marker, "callbacks" anywhere in the URL, and a URL
				// ending in "error". This check runs separately from the success check on each
				// page.
				if((url.contains("frontoffice") || url.contains("vendor")) && url.endsWith("error") && url.contains("callbacks")){
					MyLog.i("Tickets_PaymentStep", "Cancel!");
					handleBackPress = false;
					// popBackStack(null, 1) passes POP_BACK_STACK_INCLUSIVE, which pops every
					// entry, so the error fragment starts on an empty back stack.
					telrerelActivity.getSupportFragmentManager().popBackStack(null, 1);
					telrerelActivity.startMainFragment(new Tickets_Purchase_f_FinishError(), "tickets");
				}
				
				try {
					hideLoading();
					view.setVisibility(View.VISIBLE);
					view.requestFocus();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm){
				// Every HTTP authentication request is answered with an empty user name and an
				// empty password.
				handler.proceed("", "");
			}
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
				// Any SSL error cancels the load.
				handler.cancel();
			}
		});

		
	}
	
	/**
	 * Shows a confirmation dialog. OK clears the whole back stack and opens Tickets; Cancel closes
	 * the dialog and keeps the step and its flag.
	 */
	public void handleBackPress(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getString(R.string.ticketsCancelPayment)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				telrerelActivity.getSupportFragmentManager().popBackStack(null, 1);
				telrerelActivity.startMainFragment(new Tickets(), "tickets");
				dialog.dismiss();
				handleBackPress = false;
			}
		}).setTitle(R.string.dialog_warning).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				handleBackPress = true;
			}
		});
		AlertDialog alert = builder.create();
		showDialog(alert);
	}
	
	private void showLoading(){
		try {
			v.findViewById(R.id.webview_payment).setVisibility(View.GONE);
			v.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Unlike showLoading, this looks the views up through getView(), which is null before
	 * onCreateView returns. Any exception is caught and printed.
	 */
	private void hideLoading(){
		try {
			getView().findViewById(R.id.progressBar).setVisibility(View.GONE);
			getView().findViewById(R.id.webview_payment).setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	
}
