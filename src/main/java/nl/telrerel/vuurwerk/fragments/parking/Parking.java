/*
 * Lists five fixed parking locations; each location's name and id come from string resources.
 * names and tags are parallel arrays, so the same index gives a location's name and its id. The
 * adapter writes each row's id into that row's view tag. A click reads the tag back and opens
 * ParkingContent, passing the id under PARKING_ITEM_NAME.
 */
package nl.telrerel.vuurwerk.fragments.parking;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.fragments.MyFragment;

/**
 * 
 * Overview of the parking locations; selecting one opens its details.
 * 
 */
public class Parking extends MyFragment {

	public static final String FR_PARKING = "parking";
	/**
	 * Fragment tag under which the details screen is started.
	 */
	public static final String FR_PARKING_CONTENT = "FR_PARKING_CONTENT";
	public static final String PARKING_ITEM_NAME = "parking_item_name";

	private ListView listView;
	private ParkingAdapter adapter;

	/**
	 * Holds one id per entry of names, at the same index; getView reads it through the outer
	 * instance.
	 */
	private String[] tags;

	@Override
	public void onResume() {
		super.onResume();
		getSherlockActivity().getSupportActionBar().setTitle(R.string.parkingTitle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		/*
		 * 
		 * Enter the parking layout by inflating the layout
		 * 
		 */
		View v = inflater.inflate(R.layout.info_parking, container, false);
		listView = (ListView) v.findViewById(R.id.infoList);
		View footer = inflater.inflate(R.layout.object_picture, listView, false);
		// Passing false for isSelectable keeps taps on the footer picture from reaching the click
		// listener.
		listView.addFooterView(footer, null, false);

		String[] names = { getResources().getString(R.string.parking1header), getResources().getString(R.string.parking2header),
				getResources().getString(R.string.parking3header), getResources().getString(R.string.parking4header),
				getResources().getString(R.string.parking5header) };

		// Must have as many entries as names, because getView reads both arrays with the same
		// position.
		tags = new String[5];
		tags[0] = getResources().getString(R.string.parking1ID);
		tags[1] = getResources().getString(R.string.parking2ID);
		tags[2] = getResources().getString(R.string.parking3ID);
		tags[3] = getResources().getString(R.string.parking4ID);
		tags[4] = getResources().getString(R.string.parking5ID);

		adapter = new ParkingAdapter(getActivity(), R.layout.info_row, names, inflater);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listener);

		return v;
	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			Fragment f = new ParkingContent();

			Bundle b = new Bundle();
			// Uses the id stored in the row's tag rather than the position, so the id always comes
			// from the row that was tapped.
			b.putString(PARKING_ITEM_NAME, (String) view.getTag());

			f.setArguments(b);
			((TelreRelActivity) getActivity()).startMainFragment(f, FR_PARKING_CONTENT);
		}
	};

	/**
	 * A non-static inner class, so getView can read the fragment's tags array.
	 */
	public class ParkingAdapter extends ArrayAdapter<String> {

		private String[] content;
		private LayoutInflater inflater;

		public ParkingAdapter(Context context, int resource, String[] content, LayoutInflater inflater) {
			super(context, resource, content);
			this.content = content;
			this.inflater = inflater;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = inflater.inflate(R.layout.info_row, null);

			MyLog.v("Parking", content[position]);
			MyLog.v("Parking", tags[position]);

			((TextView) v.findViewById(R.id.infoRowText)).setText(content[position]);
			// The tag carries the location id that the click listener passes on.
			v.setTag(tags[position]);

			return v;
		}
	}
}
