/*
 * Shows the registration form web page in a WebView. onCreateView inflates the layout, sets the
 * fragment title, enables JavaScript and loads the fixed form address. A progress spinner covers
 * the page while it loads. The chrome client and the view client both swap the spinner for the
 * WebView, so the page appears on whichever comes first: a progress update or a load error.
 */
package nl.telrerel.vuurwerk.fragments.tickets;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.fragments.MyFragment;

/**
 * Registration is done by the youforce website. We only render a webpage.
 */
public class Register extends MyFragment {

	private static String FORM_URL = "https://www5.youforce.com/kiesjeeventpagina";
	private WebView feedbackWeb;
	private ProgressBar progressBar;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.more_feedback, container, false);
		
		setTitle(getResources().getString(R.string.registerPopUpTitle));
		
		feedbackWeb = (WebView)v.findViewById(R.id.FeedbackWeb);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		// Enabled before loadUrl so that scripts already run on the first page load.
		feedbackWeb.getSettings().setJavaScriptEnabled(true);
		feedbackWeb.setWebChromeClient( new WebChromeClient() {
	        // Runs on every progress update, not only at 100, so the page is revealed at the first
	        // reported progress, possibly before it has finished loading.
	        public void onProgressChanged(WebView view, int progress) {
	        	progressBar.setVisibility(View.INVISIBLE);
	        	feedbackWeb.setVisibility(View.VISIBLE);
	        }
	    });
		feedbackWeb.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					// The page is revealed on error too, so the spinner is never left running.
					Toast.makeText(getActivity(), "Oh no! " + description, Toast.LENGTH_SHORT).show();
					progressBar.setVisibility(View.INVISIBLE);
					feedbackWeb.setVisibility(View.VISIBLE);
				
			}
		});
		// This is the starting state, set before loadUrl so that the callbacks above only ever
		// switch from spinner to page.
		feedbackWeb.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		feedbackWeb.loadUrl(FORM_URL);
		
		
		
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		
		
	};
	
	
}
