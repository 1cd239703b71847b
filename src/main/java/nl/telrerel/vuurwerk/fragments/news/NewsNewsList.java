package nl.telrerel.vuurwerk.fragments.news;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.data.Constants;
import nl.telrerel.vuurwerk.data.NewsItemJson;
import nl.telrerel.vuurwerk.storage.adapters.NewsCustomCursorAdapter;
import nl.telrerel.vuurwerk.storage.tables.NewsTable;
import nl.telrerel.vuurwerk.util.PullAndLoadListView;
import nl.telrerel.vuurwerk.util.PullToRefreshListView;

/*
 * 
 * Overview class for the list of news.
 * Will start with getting the latest 3 news items, refreshing requests all new items.
 * Next expanding the list will result in the older items also being loaded from the backend.
 * 
 */
public final class NewsNewsList extends PullAndLoadListView {

	/**
	 * Lines are tagged with this name in the log.
	 */
	private static final String LOG_TAG = "NewsNewsList";

	private Cursor newsCursor;

	private NewsCustomCursorAdapter adapter_news;

	private News news;

	/**
	 * Milliseconds of the last request to the backend, kept under SP_LAST_NEWS_UPDATE. It reads 0
	 * when nothing is stored, so the first start always passes the 5 second check.
	 */
	private long lastUpdateTimestamp;

	/**
	 * Set to -1 while a refresh runs. Otherwise it holds the row count used as the start of a
	 * load-more request. onReceive reads it to choose which loading indicator to close.
	 */
	private int offset = 0;

	public NewsNewsList(Context context, News news) {
		super(context);
		MyLog.i(LOG_TAG, "----- constructor#NewsNewsList() -----");

		this.news = news;

		// The file name and key must match those written in setLastUpdateAttemptTime.
		SharedPreferences sharedPref = context.getSharedPreferences("TELREREL-VUURWERK", Context.MODE_PRIVATE);
		lastUpdateTimestamp = sharedPref.getLong("SP_LAST_NEWS_UPDATE", 0);

		// The adapter is still null in the constructor, so the stored rows are always loaded
		// first. This order matters because loadDataFromServer calls moveToFirst on newsCursor.
		if (adapter_news == null) {
			loadDataFromDatabase();
		}
		loadDataFromServer();

		setBackgroundResource(R.drawable.panel);
		setEmptyListHeader(getResources().getString(R.string.pull_to_refresh_empty_news));

		setOnRefreshListener(refreshListener);
		setOnLoadMoreListener(loadMoreListener);
		setOnItemClickListener(listenerList);
	}

	/**
	 * Content already exists in database and needs be loaded first.
	 */
	private void loadDataFromDatabase() {
		MyLog.i(LOG_TAG, "----- loadDataFromDatabase() -----");

		DisplayMetrics metrics = new DisplayMetrics();
		news.telrerelActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		String[] fields = new String[] { "_id", "title", "thumbnails_medium", "date" };

		String whereClause = null;
		MyLog.d(LOG_TAG, "TelreRelActivity.event.eventID: " + TelreRelActivity.event.eventID);

		// Declare what content from what table is needed
		CursorLoader cl = new CursorLoader(news.telrerelActivity, NewsTable.TABLE_URI, fields, whereClause, null, "_id DESC");

		// Called directly, so the query runs on the calling thread, not through a LoaderManager.
		newsCursor = cl.loadInBackground();
		MyLog.d(LOG_TAG, "newsCursor.getCount(): " + newsCursor.getCount());

		adapter_news = new NewsCustomCursorAdapter(news.telrerelActivity, R.layout.news_news_row, newsCursor, fields, new int[] {});
		setEmptyListHeader(getResources().getString(R.string.pull_to_refresh_empty_news));

		setAdapter(adapter_news);
	}

	/**
	 * The list goes with its screen (News makes a new one on return), so the cursor it shows is
	 * closed with it.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		adapter_news.changeCursor(null);
	}

	/**
	 * If more then 5 seconds after the last update attempt, update the list with the 3 latest items
	 */
	private void loadDataFromServer() {
		MyLog.i(LOG_TAG, "----- loadDataFromServer() -----");

		// Always move to first when (re)loading
		newsCursor.moveToFirst();

		// The throttle applies only to this initial load; refresh and load-more skip it but still
		// reset the time. Example: last attempt 10000, now 14000. Then 15000 < 14000 is false, so
		// no request is sent.
		if (lastUpdateTimestamp + 5000 < System.currentTimeMillis()) {
			// Asks for 3 items from offset, which is 0 when this runs from the constructor.
			news.telrerelApi.getNews(getResources().getString(R.string.app_id), Constants.NEWS_LIMIT, offset);

			// Store update date&time to avoid overload
			setLastUpdateAttemptTime();
		}
	}

	/**
	 * Saving the current timestamp of retrieving news from the backend catching unnecessary requests
	 */
	private void setLastUpdateAttemptTime() {
		MyLog.i(LOG_TAG, "----- setLastUpdateAttemptTime() -----");

		SharedPreferences sharedPref = news.telrerelActivity.getSharedPreferences("TELREREL-VUURWERK", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sharedPref.edit();

		lastUpdateTimestamp = System.currentTimeMillis();
		editor.putLong("SP_LAST_NEWS_UPDATE", lastUpdateTimestamp).commit();
	}

	protected AdapterView.OnItemClickListener listenerList = new AdapterView.OnItemClickListener() {

		@SuppressWarnings("rawtypes")
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			News_Content f = new News_Content();
			Bundle b = new Bundle();
			b.putLong("id", id);
			f.setArguments(b);
			news.clearViews();
			news.telrerelActivity.startMainFragment(f, "news_content");
		}
	};

	protected PullAndLoadListView.OnLoadMoreListener loadMoreListener = new PullAndLoadListView.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			MyLog.i(LOG_TAG, "----- onLoadMore() -----");
			// The next page starts after the rows already shown. Example: 7 rows gives a request
			// for 3 items from offset 7.
			offset = newsCursor.getCount();

			if (offset >= Constants.NEWS_LIMIT) {
				news.telrerelApi.getNews(getResources().getString(R.string.app_id), Constants.NEWS_LIMIT, offset);
				setLastUpdateAttemptTime();
			} else {
				// Fewer than 3 rows: there is nothing older to ask for, so the footer goes.
				onLoadMoreComplete();
			}
		}
	};

	protected PullToRefreshListView.OnRefreshListener refreshListener = new PullToRefreshListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			MyLog.i(LOG_TAG, "----- onRefresh() -----");
			// -1 marks this as a refresh, so onReceive ends the pull header rather than the
			// load-more footer.
			offset = NewsItemJson.REFRESH_FLAG;
			news.telrerelApi.getNews(getResources().getString(R.string.app_id), NewsItemJson.REFRESH_FLAG, offset);
			setLastUpdateAttemptTime();
		}
	};

	public void onReceive(Context context, Intent intent) {
		MyLog.i(LOG_TAG, "----- onReceive() -----");

		// getExtras() must be non-null, or this throws before anything is handled.
		int webServiceType = intent.getExtras().getInt("wsn");
		setEmptyListHeader(getResources().getString(R.string.pull_to_refresh_empty_news));

		MyLog.d(LOG_TAG, "webServiceType: " + webServiceType);
		// 22 identifies the news web service
		if (webServiceType == Constants.WS_GET_NEWS) {
			// The result contains the information to see if handeling was successful or not
			int result = intent.getExtras().getInt("r");
			MyLog.d(LOG_TAG, "result: " + result + " (should be related to getting news)");

			// Success and failure both close the indicator chosen by offset, so the list never
			// stays in its loading state.
			switch (result) {
			case Constants.WS_RESULT_OK:
				if (offset == NewsItemJson.REFRESH_FLAG) {
					onRefreshComplete();
				} else {
					onLoadMoreComplete();
				}
				break;
			default:
				MyLog.e(LOG_TAG, "Web service result is not 200 (So not OK)");
				news.handleErrorMessage(result, 0);

				if (offset == NewsItemJson.REFRESH_FLAG) {
					onRefreshComplete();
				} else {
					onLoadMoreComplete();
				}
			}
		}
	}
}
