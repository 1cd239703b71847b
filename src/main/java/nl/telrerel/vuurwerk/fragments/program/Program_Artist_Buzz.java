/*
 * Shows a pull-to-refresh, load-more list of buzz messages for one artist. onCreate reads the
 * artist name and Twitter user from the arguments. onCreateView sets the title, sends the first
 * request with offset 0 and shows a loading overlay. Results come back through onReceive as an
 * intent carrying "wsn" and "r" extras. On success, the whole buzz table is queried again and
 * handed to the adapter. `offset` is shared by both list listeners and onReceive: zero marks a
 * refresh, and anything else marks a load-more, which decides the completion call that ends the
 * list's spinner.
 */
package nl.telrerel.vuurwerk.fragments.program;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.data.Constants;
import nl.telrerel.vuurwerk.fragments.MyFragment;
import nl.telrerel.vuurwerk.storage.adapters.BuzzCustomCursorAdapter;
import nl.telrerel.vuurwerk.storage.tables.BuzzTable;
import nl.telrerel.vuurwerk.util.PullAndLoadListView;
import nl.telrerel.vuurwerk.util.PullToRefreshListView;

public final class Program_Artist_Buzz extends MyFragment  {

	private String artistName;
	private String twitterUser;

	/**
	 * Argument key under which the caller stores the Twitter user name.
	 */
	private String TWITTER_USER = "twitter_user";

	private Cursor buzzCursor;
	private BuzzCustomCursorAdapter adapterBuzz;

	private String[] from;
	private int[] to;

	private PullAndLoadListView listLoadRefresh;
	private RelativeLayout loading;


	/**
	 * Zero after a refresh or the first load, otherwise the row count when load-more was
	 * triggered.
	 */
	private int offset = 0;

	protected PullAndLoadListView.OnLoadMoreListener loadMoreListener = new PullAndLoadListView.OnLoadMoreListener() {

		public void onLoadMore() {
			// With 20 rows shown, the next request asks from offset 20. buzzCursor is set only
			// after a first successful response, so this relies on one having arrived.
			offset = buzzCursor.getCount();
			telrerelApi.getBuzz(3, offset);

		}
	};

	protected PullToRefreshListView.OnRefreshListener refreshListener = new PullToRefreshListView.OnRefreshListener() {

		public void onRefresh() {
		    // Do work to refresh the list here.
			offset = 0;
			// Resetting to zero makes onReceive finish with onRefreshComplete rather than
			// onLoadMoreComplete.
			telrerelApi.getBuzz(3, offset);
		}
	};



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getArguments();
		// Requires arguments holding "artist_buzz". Its value becomes the start of the action bar
		// title.
		artistName = b.getString("artist_buzz");
		twitterUser = b.getString(TWITTER_USER);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.program_artist_buzz, container, false);

		listLoadRefresh = (PullAndLoadListView) v.findViewById(R.id.listPullAndLoad);

		offset = 0;
		// The artist name and the resource string are joined with no separator added.
		getSherlockActivity().getSupportActionBar().setTitle(artistName + getActivity().getResources().getString(R.string.newsBuzz));
		// The response arrives later through onReceive, which then hides the overlay shown below.
		telrerelApi.getBuzz(3, offset);

		loading = (RelativeLayout) v.findViewById(R.id.loadingArtistBuzz);
		loading.setVisibility(View.VISIBLE);

		listLoadRefresh.setOnRefreshListener(refreshListener);
		listLoadRefresh.setOnLoadMoreListener(loadMoreListener);

		return v;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
			// Hidden on every received intent, before the web service number is even checked.
			loading.setVisibility(View.GONE);

			// 21 identifies the buzz web service call
			if(intent.getExtras().getInt("wsn") == Constants.WS_BUZZ) {
				int result = intent.getExtras().getInt("r");
				if(result != Constants.WS_RESULT_OK) {
					handleErrorMessage(result);
					// After the error message, the fragment leaves by popping the back stack.
					getActivity().getSupportFragmentManager().popBackStack();
				} else {

					// Every success re-queries the whole table. _id must be selected because cursor
					// adapters require it.
					buzzCursor = telrerelActivity.managedQuery(BuzzTable.TABLE_URI, new String[] {"_id", "text", "profile_image_url", "created_at", "source", "from_user_name"}, null, null, null);

					// Paired by index: text to the body view, profile_image_url to the thumbnail,
					// created_at to the time and source to the media view. from_user_name is
					// queried but has no entry here.
					from = new String[] { "text", "profile_image_url", "created_at", "source"};
					to = new int[] { R.id.newsRowBuzzText, R.id.newsBuzzThumb, R.id.newsRowBuzzTime, R.id.newsRowBuzzMedia };

					// A list that shows the feed already keeps its adapter, and with it its place;
					// the cursor it showed is let go by the activity and closed by the adapter.
					if (listLoadRefresh.getAdapter() == null) {
						adapterBuzz = new BuzzCustomCursorAdapter(telrerelActivity, R.layout.news_buzz_row, buzzCursor, from, to);
						listLoadRefresh.setAdapter(adapterBuzz);
					} else {
						telrerelActivity.stopManagingCursor(adapterBuzz.getCursor());
						adapterBuzz.changeCursor(buzzCursor);
					}

					// Call onLoadMoreComplete when the LoadMore task, has finished
					// Call onRefreshComplete when the list has been refreshed.
					if(offset == 0) {
						listLoadRefresh.onRefreshComplete();
					} else {
						listLoadRefresh.onLoadMoreComplete();
					}

				}
			}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
