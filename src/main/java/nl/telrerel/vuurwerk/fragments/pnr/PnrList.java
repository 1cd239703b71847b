/*
 * Shows a fixed list of five location titles in a simple list. Tapping the second entry swaps in
 * the traffic map fragment. Tapping any other entry starts the detail activity, passing the title
 * and a layout resource chosen by the entry's position.
 */
package nl.telrerel.vuurwerk.fragments.pnr;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.fragments.MyFragment;
import nl.telrerel.vuurwerk.fragments.map.MapTraffic;

public class PnrList extends MyFragment implements AdapterView.OnItemClickListener {

	private final static String LOG_TAG = "PnrList";

	/**
	 * Order matters, because onItemClick picks the action and the layout by index into this array,
	 * so reordering entries changes what each one opens.
	 */
	private String[] titles = {
			"Ministerie Infrastructuur en Milieu",
			"Madurodam",
			"WorldForum",
			"Bronovo",
			"ANWB"
	};

	private ListView mListView;

	private ArrayAdapter<String> mAdapter;


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The list is this fragment's own view, so replacing the fragment also removes it.
		View v = inflater.inflate(R.layout.pnr_list, container, false);
		mListView = (ListView) v.findViewById(R.id.pnr_list);
		mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		return v;
	}


	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MyLog.i(LOG_TAG, "onItemClick(" + titles[position] + ")");

		int layout;

		// Trace by position: 1 opens the map and returns without starting an activity, 2 gives
		// pnr_item_03, 3 gives pnr_item_04, and 0 and 4 both fall to pnr_item_01.
		switch(position) {
			case 1:
				telrerelActivity.startMainFragment(new MapTraffic(), MapTraffic.FR_TRAFFIC);
				return;
			case 2:
				layout = R.layout.pnr_item_03;
				break;
			case 3:
				layout = R.layout.pnr_item_04;
				break;
			default:
				layout = R.layout.pnr_item_01;
		}

		// The detail activity receives the tapped title under the key "title" and the chosen
		// layout resource id under the key "layout".
		Intent pnrIntent = new Intent(telrerelActivity, PnrDetail.class);
		pnrIntent.putExtra("title", titles[position]);
		pnrIntent.putExtra("layout", layout);
		startActivity(pnrIntent);
	}

}
