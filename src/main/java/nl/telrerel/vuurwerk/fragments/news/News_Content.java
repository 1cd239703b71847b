/*
 * Shows one stored news item, picked by the row id passed in the fragment arguments under "id".
 * onCreateView queries the news table for that single row and moves to its first row.
 * changeContent then fills the title, the linkified text and the image from that row, and the
 * cursor is closed once the views hold the values. The share action reads the title and text back
 * from the views, so it sends what is on screen. The image URL is built from the app id and the
 * stored medium image name, and the logo is shown if anything in that step throws.
 */
package nl.telrerel.vuurwerk.fragments.news;

import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.fragments.MyFragment;
import nl.telrerel.vuurwerk.storage.tables.NewsTable;
import nl.telrerel.vuurwerk.util.ImageDownloader;
import nl.telrerel.vuurwerk.util.ShareUtils;

public final class News_Content extends MyFragment {

	private final String LOG_TAG = "News_Content";
	private Cursor newsCursor;

	private DisplayMetrics metrics;
	private TextView newsTitle, newsContent;

	private ProgressBar progress;

	private ImageDownloader mImageDownloader;
	private ImageView newsImage;
	private ImageView newsShadow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// Created once per fragment instance and reused by changeContent whenever the view is
		// built.
		mImageDownloader = new ImageDownloader(TelreRelActivity.event);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflator) {
		inflator.inflate(R.menu.menu_news_content, menu);
		// SRC_ATOP keeps the icon's shape and recolours its visible pixels with the header text
		// colour.
		menu.findItem(R.id.share).getIcon().setColorFilter(getResources().getColor(R.color.textHeader), PorterDuff.Mode.SRC_ATOP);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.share:
			// The item as shown: its title as the subject, its text as the body.
			ShareUtils.shareViaMail(getActivity(), newsTitle.getText().toString(), newsContent.getText().toString());
			return true;
		}
		// Items other than share are not consumed here, so other handlers can still act on them.
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MyLog.i(LOG_TAG, "onCreate");
		View v = inflater.inflate(R.layout.news_news_content, container, false);

		// Get the id from the selected item from the NewsNewsList
		long newsID = getArguments().getLong("id");

		// Get the cursor with the news details
		newsCursor = getNewsItem(newsID);

		// INIT
		metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// The query returns a cursor positioned before its first row, and changeContent reads the
		// current row, so the cursor must be moved onto a row first.
		newsCursor.moveToFirst();

		newsTitle = (TextView) v.findViewById(R.id.newsTitle);
		newsImage = (ImageView) v.findViewById(R.id.newsImage);
		newsShadow = (ImageView) v.findViewById(R.id.shadow);

		newsContent = (TextView) v.findViewById(R.id.newsContent);

		progress = (ProgressBar) v.findViewById(R.id.progressBar);
		// The shadow stays hidden unless the image step fails and the catch block shows it.
		newsShadow.setVisibility(View.INVISIBLE);

		changeContent();
		// Read once by changeContent; no loader or adapter holds it.
		newsCursor.close();

		return v;
	}

	private void changeContent() {
		MyLog.i(LOG_TAG, "----- changeContent() -----");

		newsTitle.setText(newsCursor.getString(newsCursor.getColumnIndex("title")));

		newsContent.setText(newsCursor.getString(newsCursor.getColumnIndex("content")));
		// Applied after setText so that web addresses, e-mail addresses, phone numbers and map
		// addresses in the stored text become tappable.
		Linkify.addLinks(newsContent, Linkify.ALL);

		newsCursor.moveToFirst();

		try {
			String url_medium = newsCursor.getString(newsCursor.getColumnIndex("images_medium"));
			MyLog.d(LOG_TAG, "url_medium: " + url_medium);

			String appId = getString(R.string.appgen_id);

			// The path is a fixed prefix, then the app id, a slash and the stored medium image
			// name; R.drawable.logo is passed as the image to fall back on.
			mImageDownloader.download("http://backoffice.newsapp.example/statics/uploads/news/" + appId + "/" + url_medium, newsImage, getActivity(),
					R.drawable.logo);

			progress.setVisibility(View.INVISIBLE);
		} catch (Exception e) {
			// Any exception, from reading the column or from starting the download, ends here and
			// shows the logo with its shadow.
			MyLog.e(LOG_TAG, "Invalid URL setting the logo as placeholder.", e);

			newsImage.setImageDrawable(getResources().getDrawable(R.drawable.logo));
			newsImage.setVisibility(View.VISIBLE);
			newsShadow.setVisibility(View.VISIBLE);
			progress.setVisibility(View.INVISIBLE);
		}
	}

	private Cursor getNewsItem(Long newsID) {
		MyLog.i(LOG_TAG, "----- getNewsItem(" + newsID + ") -----");
		// The id is bound through the ? placeholder instead of being joined into the SQL text.
		String whereClause = "_id=? ";
		String[] whereArgs = { String.valueOf(newsID) };
		String[] fields = new String[] { "_id", "title", "content", "images_small", "images_medium", "date" };

		CursorLoader cl = new CursorLoader(getActivity(), NewsTable.TABLE_URI, fields, whereClause, whereArgs, null);
		// loadInBackground runs the query at once on the calling thread, here the thread that
		// builds the view.
		return cl.loadInBackground();
	}
}
