/*
 * Opens the "link_url" argument in a JavaScript-enabled WebView. The view starts hidden behind a
 * progress bar. The first progress report from the WebChromeClient, or a load error from the
 * WebViewClient, swaps the two, and later calls only repeat the same swap.
 */
package nl.telrerel.vuurwerk.fragments.program;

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
 * Shows one of an artist's pages (home, Facebook, Twitter, ...) in a WebView: the "link_url"
 * argument, with a spinner until the page starts reporting progress or fails.
 */
public final class Program_Artist_Info_Link extends MyFragment {

	private WebView linkWeb;
	private ProgressBar progressBar;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The same WebView with spinner as the feedback form.
		View v = inflater.inflate(R.layout.more_feedback, container, false);

		linkWeb = (WebView) v.findViewById(R.id.FeedbackWeb);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

		// The artists' pages need JavaScript.
		linkWeb.getSettings().setJavaScriptEnabled(true);

		linkWeb.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Any progress value counts, even the first small one, so the page shows while it
				// is still loading.
				progressBar.setVisibility(View.INVISIBLE);
				linkWeb.setVisibility(View.VISIBLE);
			}
		});

		// A WebViewClient of its own keeps followed links in this WebView.
		linkWeb.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The error's description goes into a toast, and the WebView is shown anyway so
				// the spinner does not stay up.
				Toast.makeText(getActivity(), "Oh no! " + description, Toast.LENGTH_SHORT).show();

				progressBar.setVisibility(View.INVISIBLE);
				linkWeb.setVisibility(View.VISIBLE);
			}
		});

		// Set before loadUrl, so the callbacks that make the page visible always come after the
		// hiding.
		linkWeb.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);

		// The argument must be set, since getArguments returns null for a fragment made without
		// arguments.
		linkWeb.loadUrl(getArguments().getString("link_url"));

		return v;
	}
}
