/*
 * Shows the points of interest as a list, sorted by POI's own ordering. A tapped POI opens
 * Info_itemDetail with its title and contents. onCreate parses info.json into an Info_list and
 * keeps its poi list. onCreateView wraps the titles in a POIAdapter, and the click listener looks
 * up the POI by position.
 */
package nl.telrerel.vuurwerk.fragments.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.data.Info_list;
import nl.telrerel.vuurwerk.data.POI;
import nl.telrerel.vuurwerk.fragments.MyFragment;
import nl.telrerel.vuurwerk.storage.FileManager;

/**
 * Loads the POIs directly from info.json rather than from the shared TelreRelActivity.info.
 */
public class POIs extends MyFragment {

	private POIAdapter adapter;
	private ListView list;
	private List<POI> pois;

	protected AdapterView.OnItemClickListener listenerList = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {

			// The position indexes pois because the adapter titles were copied from pois after
			// sorting. No sponsor flag is set, so the detail screen shows the contents as given.
			POI poi = pois.get(position);
			Info_itemDetail iid = new Info_itemDetail();
			
			Bundle b = new Bundle();
			b.putString("title", poi.title);
			b.putString("contents", poi.contents);

			iid.setArguments(b);
			
			telrerelActivity.startMainFragment(iid, "info_detail");

		}
	};

	/**
	 * Android re-creates fragments through a public no-argument constructor, so this constructor
	 * must stay.
	 */
	public POIs() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Starts as an empty list, so a failed load below leaves no rows instead of null.
		pois = new ArrayList<POI>();

		Gson gson = new Gson();
		
		try {

			String json = FileManager.loadJSON("info.json", getActivity());
				
			// Any read or parse failure is caught below and only logged. That includes a null
			// result from fromJson, which makes allInfo.poi throw.
			Info_list allInfo = gson.fromJson(json, Info_list.class);

			// If allInfo.poi is null, the null checks below and in POIAdapter leave the list
			// without rows.
			pois = allInfo.poi;
			
			MyLog.i("Info", "pois loaded!");

		} catch (JsonSyntaxException e) {
			MyLog.e("Info", e.getMessage());
			e.printStackTrace();
		} catch (JsonIOException e) {
			MyLog.e("Info", e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			MyLog.e("Info", e.getMessage());
			e.printStackTrace();
		}

		if (pois != null) {
			// Sorting must happen here, before POIAdapter copies the titles; otherwise rows and
			// pois would be in different orders.
			Collections.sort(pois);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.info, container, false);

		// create the adapter
		adapter = new POIAdapter(inflater);

		// The title is set when the view is built; onResume does not set it again.
		setTitle(getResources().getString(R.string.pois));

		// get the list
		list = (ListView) v.findViewById(R.id.infoList);

		// set the list adapter
		list.setAdapter(adapter);
		list.setOnItemClickListener(listenerList);

		return v;
	}

	private class POIAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<String> titles;

		public POIAdapter(LayoutInflater i) {
			this.inflater = i;

			titles = new ArrayList<String>();

			if (pois != null) {

				for (POI current : pois) {
					titles.add(current.title);
				}

			}
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public Object getItem(int position) {
			return titles.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id, which matches the index into pois.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;

			// Reuses a recycled row when the ListView offers one, and inflates a new row only
			// otherwise.
			if (row == null) {
				row = inflater.inflate(R.layout.info_row, null);
			}

			TextView rowText = (TextView) row.findViewById(R.id.infoRowText);
			rowText.setText(titles.get(position));

			return row;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
