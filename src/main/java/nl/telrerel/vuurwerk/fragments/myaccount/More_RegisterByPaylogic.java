/*
 * Log-in flow in three steps. onCreateView asks the API for the log-in page address. onReceive
 * takes only the WS_LOGIN result and either loads that page or shows the error and leaves. The
 * WebViewClient then watches each started page for the callback address; on the callback it stores
 * the token in the activity's user session, marks the session as logged in through the ticketing
 * account, and pops back to the opener.
 */
package nl.telrerel.vuurwerk.fragments.myaccount;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.data.Constants;
import nl.telrerel.vuurwerk.fragments.MyFragment;

/**
 * Log-in with the ticketing account: the service's log-in page in a WebView. Its redirect to
 * ".../user/login/callback/?token=T" gives the session token; then it goes back to the screen that
 * opened it. The tickets list passes "fromTickets", so that it asks for the tickets again.
 */
public final class More_RegisterByPaylogic extends MyFragment {

	private static final String LOG_TAG = "More_RegisterByPaylogic";
	private static final String URL_SUCCESS = "user/login/callback/?token=";

	private WebView loginWebview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.more_registerbypaylogic, container, false);
		loginWebview = (WebView) v.findViewById(R.id.webview_login);
		// The log-in page's address comes back as broadcast type 3.
		telrerelApi.setLoginPaylogic();
		return v;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Results broadcast to this screen for other requests are ignored.
		if (intent.getExtras().getInt("wsn") != Constants.WS_LOGIN) {
			return;
		}
		int result = intent.getExtras().getInt("r");
		if (result == Constants.WS_RESULT_OK) {
			// The address arrives in the same broadcast's "url" extra.
			createWebView(intent.getExtras().getString("url"));
		} else {
			handleErrorMessage(result);
			// On failure the log-in screen closes itself, returning to whichever screen opened it.
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void createWebView(String url) {
		loginWebview.getSettings().setJavaScriptEnabled(true);
		loginWebview.setWebViewClient(new WebViewClient() {
			// The callback is taken once, even when the page starts loading it again.
			boolean isDone = false;

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The check runs when a page starts, before the callback page loads; stopLoading
				// then keeps that page from loading at all.
				if (url.contains(URL_SUCCESS) && !isDone) {
					isDone = true;
					view.stopLoading();
					// The token is everything after the last "=".
					loggedIn(url.substring(url.lastIndexOf("=") + 1));
				}
			}
		});
		loginWebview.loadUrl(url);
	}

	private void loggedIn(String token) {
		MyLog.i(LOG_TAG, "logged in by the ticketing account");
		telrerelActivity.user.session.isLoggedInByPaylogic = true;
		telrerelActivity.user.session.setPaylogicSessionToken(token);
		Toast.makeText(getActivity(), R.string.proper_login, Toast.LENGTH_SHORT).show();
		// Only a log-in started from the tickets list marks the list for reload; other openers
		// just get the session.
		if (getArguments() != null && getArguments().containsKey("fromTickets")) {
			telrerelActivity.reloadTicketList = true;
		}
		getActivity().getSupportFragmentManager().popBackStack();
	}
}
