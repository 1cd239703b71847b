/*
 * Shows the info topics as a tappable list and sends each tap to the matching screen. onCreate
 * first prepares the shared TelreRelActivity.info object, adding getting-there data and, when any
 * exist, POIs. onCreateView then builds one title row per text item. The click listener decides by
 * title: a POI title opens the POIs list, and any other title opens Info_itemDetail with that
 * item's title and contents.
 */
package nl.telrerel.vuurwerk.fragments.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.data.Info_item;
import nl.telrerel.vuurwerk.data.Info_list;
import nl.telrerel.vuurwerk.fragments.MyFragment;

/**
 * Lists the info topics from the shared Info_list in TelreRelActivity.info. A click position is
 * read as an index into text_items, so rows must appear in text_items order.
 */
public final class Info extends MyFragment  {

	private static final String LOG_TAG = "Info";

	// DATA
	private Info_list confObject;

	/**
	 * isPOI is checked first, so a row with a POI title always opens the POIs list and never the
	 * detail screen.
	 */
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
			
				Info_item info_item = confObject.text_items.get(position);
				Info_itemDetail iid = new Info_itemDetail();
				Bundle b = new Bundle();
				b.putString("title", info_item.title);
				b.putString("contents", info_item.contents);
				
				// This flag makes Info_itemDetail drop the passed contents and build the sponsor
				// list instead.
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
		// This runs in onCreate, before onCreateView reads text_items, so the title rows reflect
		// whatever these calls change on the shared object.
		confObject.setGettingThere(telrerelActivity);
		
		if( confObject.poi != null && confObject.poi.size() > 0 ){
			confObject.addPOI(telrerelActivity);
		}

		if( confObject.text_items != null ){
			MyLog.v(LOG_TAG, "adding sponsor..");
		}else{
			MyLog.w(LOG_TAG, "no sponsor detected");
		}
		
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.info, container, false);

		// One row per title, in text_items order, so a click position is a text_items index.
		ArrayList<String> titles = new ArrayList<String>();
		if( confObject.text_items != null ){
			for (Info_item item : confObject.text_items) {
				titles.add(item.title);
			}
		}
		ListView list = (ListView) v.findViewById(R.id.infoList);
		list.setAdapter(new ArrayAdapter<String>(telrerelActivity, R.layout.info_row, R.id.infoRowText, titles));
		list.setOnItemClickListener(listenerList);

		return v;
	}
	
	private boolean isSponsor(int pPosition){
		
		boolean result = false;
		String value = "Sponsors";

		// The title is matched ignoring case, so "sponsors" or "SPONSORS" also counts. A null
		// title would throw here.
		if( confObject.text_items.get(pPosition).title.equalsIgnoreCase(value) ){
			result = true;
		}
		
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The title is set on every resume rather than once, so it is reapplied whenever this
		// fragment becomes visible again.
		getSherlockActivity().getSupportActionBar().setTitle("Hoe werkt het?");
	}
	
	private boolean isPOI(int position){
		
		boolean result = false;
		
		// A row counts as a POI when its title equals either the poiString or the poiID resource,
		// ignoring case.
		if( 
				confObject.text_items.get(position).title.equalsIgnoreCase(getString(R.string.poiString)) || 
				confObject.text_items.get(position).title.equalsIgnoreCase(getString(R.string.poiID))){
			result = true;
		}
		
		return result;
	}

}
