/*
 * Runs the login step of the ticket purchase inside a WebView. The login URL comes from the
 * "urlArg" argument, or a request is sent through telrerelApi and its URL arrives later in
 * onReceive. createWebView loads that URL with JavaScript enabled and checks every finished page.
 * When a page URL contains the callback token, the token is stored on the user's session, the
 * WebView is hidden and destroyed, and the payment method fragment starts with "call_payment".
 */
package nl.telrerel.vuurwerk.fragments.tickets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.app.IntentReceiver;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.data.Constants;
import nl.telrerel.vuurwerk.fragments.MyFragment;

public final class Tickets_Purchase_c_Login extends MyFragment implements IntentReceiver {
	
	protected WebView loginWebview;
	private static final String LOG_TAG = Tickets_Purchase_c_Login.class.getSimpleName();
	/**
	 * Marker looked for in each finished page URL. The token is the text after the last "=":
	 * ".../user/login/callback/?token=abc" yields "abc".
	 */
	private static final String URL_SUCCESS = "user/login/callback/?token=";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tickets_purchase_c_login, container, false);
		Tickets_Purchase_Progress window = (Tickets_Purchase_Progress) v.findViewById(R.id.ticketsProgressBar);
		window.setStep(Tickets_Purchase_Progress.STEP_C_LOGIN);
		showLoading();
		loginWebview = (WebView) v.findViewById(R.id.webview_login);
		loginWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		Bundle extras = getArguments();
		// With no arguments, the login request is sent now and onReceive builds the WebView when
		// the WS_LOGIN result arrives.
		if(extras != null) {
			String url = extras.getString("urlArg");
			createWebView(url, container.getContext());
		} else {
			telrerelApi.setLoginPaylogic();
		}
		
		return v;
	}
		
	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) { 
		
		deleteProgressDialog();
		// The service id and result code come from the "wsn" and "r" extras. A broadcast for any
		// other service only dismisses the progress dialog.
		int webServiceType		= intent.getExtras().getInt("wsn");
		int result				= intent.getExtras().getInt("r");
		if(webServiceType == Constants.WS_LOGIN){
			switch(result){
			case Constants.WS_RESULT_OK:
				String url = intent.getExtras().getString("url");
				createWebView(url, context);
				break;
			
			// With no connection the step is left by popping the back stack, and no error message
			// is shown.
			case Constants.WS_RESULT_NO_CONNECTION:
				getActivity().getSupportFragmentManager().popBackStack();
				break;
				
			// Any other result shows its error, swaps the spinner back to the WebView, and leaves
			// the step.
			default:
				handleErrorMessage(result);
				hideLoading();
				getActivity().getSupportFragmentManager().popBackStack();
				break;
			}
		}
		
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void createWebView(String url, Context context){
		loginWebview.getSettings().setJavaScriptEnabled(true);
		loginWebview.requestFocus(View.FOCUS_DOWN);
		loginWebview.loadUrl(url);
		loginWebview.setWebViewClient(new WebViewClient(){
			// Set once the next fragment has been started, so a matching page that finishes again
			// does not start another hand-off.
			boolean isDone = false;
			
			public void onLoadResource(WebView view, String url) {
				 super.onLoadResource(view, url);				
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				super.shouldOverrideUrlLoading(view, url);
				// Every navigation is loaded into this same WebView. Returning true tells the
				// WebView that the load has been handled.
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
				// The session token after the last "=" is kept out of the log
				MyLog.e(LOG_TAG, "Login paylogic last: " + (url.contains(URL_SUCCESS) ? url.substring(0, url.lastIndexOf("=") + 1) : url));
				
				if(url.contains(URL_SUCCESS)){
					// The token is taken only while the WebView is visible and the hand-off has
					// not yet happened. The WebView is set GONE right after, so later finishes
					// skip this block.
					if(loginWebview.getVisibility() == View.VISIBLE && !isDone){
						int aux = url.lastIndexOf("=") + 1;
						MyLog.e(LOG_TAG, "Login paylogic last: " + url.substring(0, aux));
						// Everything from just after the last "=" to the end of the URL. If
						// nothing follows the "=", the token is an empty string.
						String _token = url.substring(aux, url.length());
						telrerelActivity.user.session.isLoggedInByPaylogic = true;
						telrerelActivity.user.session.setPaylogicSessionToken(_token);
						
						Toast.makeText(getActivity(), getResources().getString(R.string.proper_login), Toast.LENGTH_SHORT).show();
						loginWebview.setVisibility(View.GONE);
						String operationToDo = "call_payment";
						Tickets_Purchase_d_Method fragment = new Tickets_Purchase_d_Method();
						Bundle args = new Bundle();
						args.putString("url_parameter", operationToDo);
						fragment.setArguments(args);
						// The WebView is destroyed before the payment method fragment replaces
						// this one.
						loginWebview.destroy();
						telrerelActivity.startMainFragment(fragment, "tickets_payment_method");
						isDone = true;
					}
				} else if(url.contains("https://dev.vendor.example/unstable/0.1/congrats") && !isDone){
					// For this URL the hand-off is posted to run two seconds later on the thread
					// that creates the Handler. isDone is set only when the Runnable runs.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							String operationToDo = "call_payment";
							Tickets_Purchase_d_Method fragment = new Tickets_Purchase_d_Method();
							Bundle args = new Bundle();
							args.putString("url_parameter", operationToDo);
							fragment.setArguments(args);
							loginWebview.destroy();
							telrerelActivity.startMainFragment(fragment, "tickets_payment_method");
							isDone = true;
							
						}
					}, 2000);
					
				}
				
				
				// Every finished page, matching or not, hides the spinner and shows and focuses
				// the view. Exceptions here are caught and printed.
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
	 * Hides the WebView and shows the progress bar. It looks up through getView(), so any
	 * exception, such as a null view, is caught and printed.
	 */
	private void showLoading(){
		try {
			getView().findViewById(R.id.webview_login).setVisibility(View.GONE);
			getView().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Reverse of showLoading: hides the progress bar and shows the WebView.
	 */
	private void hideLoading(){
		try {
			getView().findViewById(R.id.progressBar).setVisibility(View.GONE);
			getView().findViewById(R.id.webview_login).setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	
}
