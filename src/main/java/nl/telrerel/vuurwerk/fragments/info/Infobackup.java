/*
 * Lists the info topics like Info does, but through its own BaseAdapter, and also adds sponsors to
 * the shared info object. onCreate prepares TelreRelActivity.info: getting-there data, POIs when
 * present, and sponsors when text_items exists. onCreateView builds an InfoAdapter holding a copy
 * of the text_items titles. A tap is sent by title to the POIs list or to Info_itemDetail, and its
 * position indexes text_items directly.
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

import java.util.ArrayList;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.data.Info_item;
import nl.telrerel.vuurwerk.data.Info_list;
import nl.telrerel.vuurwerk.fragments.MyFragment;

public final class Infobackup extends MyFragment {

	/**
	 * This is the same tag as Info's, so log lines from the two fragments can't be told apart.
	 */
	private static final String LOG_TAG = "Info";

	// UI ELEMENTS
	private ListView list;

	// DATA
	private InfoAdapter adapter_info;
	private Info_list confObject;

	protected AdapterView.OnItemClickListener listenerList = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			
			// check if this is the POI..
			if( isPOI(position) ){
				// add the poi list fragment
				POIs pois = new POIs();
				telrerelActivity.startMainFragment(pois, "pois_list");
			}else{
			
				// This lookup is valid only because the adapter's rows mirror text_items one to
				// one, in the same order.
				Info_item info_item = confObject.text_items.get(position);
				Info_itemDetail iid = new Info_itemDetail();
				Bundle b = new Bundle();
				b.putString("title", info_item.title);
				b.putString("contents", info_item.contents);
				
				if( isSponsor(position) ){
					b.putBoolean("sponsor", true);
				}
				
				iid.setArguments(b);
				telrerelActivity.startMainFragment(iid, "info_detail");
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyLog.i(LOG_TAG, "----- onCreate() -----");
		super.onCreate(savedInstanceState);
		
		// read the configuration object..
		confObject = TelreRelActivity.info;
		// Changes the shared TelreRelActivity.info object in place, like Info does.
		confObject.setGettingThere(telrerelActivity);
		
		if( confObject.poi != null && confObject.poi.size() > 0 ){
			confObject.addPOI(telrerelActivity);
		}

		if( confObject.text_items != null ){
			MyLog.v(LOG_TAG, "adding sponsor..");
			// Unlike Info's onCreate, this one calls addSponsors.
			confObject.addSponsors(telrerelActivity);
		}else{
			MyLog.w(LOG_TAG, "no sponsor detected");
		}
		
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.info, container, false);

		// create the adapter
		adapter_info = new InfoAdapter(inflater);

		// get the list
		list = (ListView) v.findViewById(R.id.infoList);

		// set the list adapter
		list.setAdapter(adapter_info);
		list.setOnItemClickListener(listenerList);

		return v;
	}
	
	private boolean isSponsor(int pPosition){
		
		boolean result = false;
		String value = "Sponsors";

		if( confObject.text_items.get(pPosition).title.equalsIgnoreCase(value) ){
			result = true;
		}
		
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Uses the infoTitle resource, where Info sets a fixed string.
		getSherlockActivity().getSupportActionBar().setTitle(R.string.infoTitle);
	}
	
	private boolean isPOI(int position){
		
		boolean result = false;
		
		if( 
				confObject.text_items.get(position).title.equalsIgnoreCase(getString(R.string.poiString)) || 
				confObject.text_items.get(position).title.equalsIgnoreCase(getString(R.string.poiID))){
			result = true;
		}
		
		return result;
	}

	class InfoAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<String> data;

		/**
		 * Copies the titles once, after onCreate has changed the shared object. Later changes to
		 * text_items therefore show only when the view is rebuilt. With no confObject or no
		 * text_items, the list is empty.
		 */
		public InfoAdapter(LayoutInflater inflater) {
			MyLog.i(LOG_TAG, "----- InfoAdapter() -----");

			data = new ArrayList<String>();
			mInflater = inflater;

			if (confObject != null && confObject.text_items != null) {

				MyLog.d(LOG_TAG, "confObject.text_items.size(): " + confObject.text_items.size());

				int size = confObject.text_items.size();

				for (int i = 0; i < size; i++) {
					data.add(confObject.text_items.get(i).title);
				}

			}

		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id, which matches the text_items index.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;

			// Reuses a recycled row when the ListView offers one, and inflates a new row only
			// otherwise.
			if (row == null) {
				row = mInflater.inflate(R.layout.info_row, null);
			}

			TextView rowText = (TextView) row.findViewById(R.id.infoRowText);
			rowText.setText(data.get(position));

			return row;
		}

	}
}
