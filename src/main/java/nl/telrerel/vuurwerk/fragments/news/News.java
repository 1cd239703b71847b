/*
 * News screen: onCreateView builds a new NewsNewsList as the whole view and keeps it, so result
 * broadcasts the activity hands here reach that list. After clearViews they are dropped until the
 * next onCreateView.
 */
package nl.telrerel.vuurwerk.fragments.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.fragments.MyFragment;

/**
 * The news screen: its view is the NewsNewsList, which gets the API's broadcasts from here.
 */
public final class News extends MyFragment {

	private static final String LOG_TAG = "News";

	private NewsNewsList newsList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MyLog.i(LOG_TAG, "----- onCreateView() -----");
		setTitle(R.string.homeNews);
		newsList = new NewsNewsList(getActivity(), this);
		return newsList;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (newsList != null) {
			newsList.onReceive(context, intent);
		}
	}

	/**
	 * Lets go of the list when another screen takes this one's place; coming back makes a new one.
	 */
	public void clearViews() {
		newsList = null;
	}

	/**
	 * An error of the news list (source 0).
	 */
	public void handleErrorMessage(int result, int source) {
		// Logs which source failed, then shows the same message any other screen would.
		MyLog.w(LOG_TAG, "handleErrorMessage " + result + " from " + source);
		handleErrorMessage(result);
	}
}
