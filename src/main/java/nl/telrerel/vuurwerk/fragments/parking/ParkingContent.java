/*
 * Shows one parking location's details and live travel times for up to four routes to it. onResume
 * matches the name argument against string resources to fill a ParkingItem and pick a destination
 * key; the texts, pictures and map image come from that item. When no routes are held, onResume
 * also starts a traffic loader. Its XML string arrives in onLoadFinished, parseRoutes keeps the
 * routes whose destination matches, and setValues or setValuesUnknown fills rows A to D and swaps
 * the loading placeholders back. The map menu item and a tap on the first picture both open a maps
 * address built from the item's coordinates, so item must be filled before either is used.
 */
package nl.telrerel.vuurwerk.fragments.parking;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.api.TrafficLoader;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.content.ParkingItem;
import nl.telrerel.vuurwerk.fragments.MyFragment;
import nl.telrerel.vuurwerk.fragments.map.Route;
import nl.telrerel.vuurwerk.fragments.map.XMLParser;
import nl.telrerel.vuurwerk.storage.FileManager;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ParkingContent extends MyFragment {

	private static final String LOG_TAG = "ParkingContent";
	/**
	 * Destination key that a route's destination text must equal exactly, case included, for the
	 * route to be shown. It is set in onResume and read by parseRoutes, showLoading and
	 * hideLoading.
	 */
	private String mCurrentDestination;
	private TextView header;
	private TextView content;
	private TextView content2;
	private ImageView picture1;
	private ImageView picture2;
	private ImageView picture2Shadow;
	/**
	 * Built anew on each onResume from string resources; the map menu item and the picture click
	 * read its latitude and longitude.
	 */
	private ParkingItem item;
	private String mItemName;
	private ImageView mMapImageView;
	
	/**
	 * ROUTE INFO
	 */
	private List<Route> mRoutes = new ArrayList<Route>();
	// XML node keys
	static final String KEY_ROUTES = "routes";
	static final String KEY_ROUTE = "route";
	static final String KEY_ID = "id";
	static final String KEY_NAME = "name";
	static final String KEY_DESCRIPTION = "description";
	static final String KEY_LASTUPDATE = "lastupdate";
	static final String KEY_DESTINATION = "destination";
	static final String KEY_TRAVELTIMENORM = "traveltimenorm";
	static final String KEY_TRAVELTIMEDELAY = "traveltimedelay";
	static final String KEY_TIME = "publicationTime";

	/**
	 * Compared by String.equals with each route's destination text, so spelling and case must
	 * match the feed exactly. Parkings 1 and 2 both use the Madurodam key, so they show the same
	 * routes.
	 */
	static final String DESTINATION_BRONOVO = "Bronovo";
	static final String DESTINATION_WORLD_FORUM = "WorldForum";
	static final String DESTINATION_MADURODAM = "Madurodam-MinIenM";
	static final String DESTINATION_MINISTERIE = "Madurodam-MinIenM";
	static final String DESTINATION_ANWB = "ANWB";
	/**
	 * The loader lives on this fragment's own loader manager, so its result comes only while this
	 * screen is started, and a new view of it gets the last result again.
	 */
	private static final int LOADER_TRAFFIC = 3298273;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.parking_info, container, false);
		header = (TextView) v.findViewById(R.id.artistTitle);
		content = (TextView) v.findViewById(R.id.parkingContent1);
		content2 = (TextView) v.findViewById(R.id.parkingContent2);
		picture1 = (ImageView) v.findViewById(R.id.parkingImage1);
		picture2 = (ImageView) v.findViewById(R.id.parkingImage2);
		picture2Shadow = (ImageView) v.findViewById(R.id.parkingShadow2);
		mMapImageView = (ImageView) v.findViewById(R.id.parking_info_map);
		
		// Row D is hidden for the item named ANWB, matched ignoring case, so at most three rows
		// are visible for it. setValueD still writes that row's fields.
		String itemName = getArguments().getString(Parking.PARKING_ITEM_NAME);
		if(itemName.equalsIgnoreCase("ANWB")) {
			
			v.findViewById(R.id.parking_info_route_d).setVisibility(View.GONE);
			
		}
		
		return v;
		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflator) {
		inflator.inflate(R.menu.menu_info_item_detail, menu);
		
		// The map icon is tinted with the header text colour; SRC_ATOP keeps the icon's shape and
		// alpha and replaces its colour.
		menu.findItem(R.id.openMaps).getIcon().setColorFilter(getResources().getColor(R.color.textHeader), PorterDuff.Mode.SRC_ATOP);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true only for the map item, so other menu items are left to other handlers. The
		// destination goes into daddr as latitude,longitude taken straight from the item's
		// strings.
		if (item.getItemId() == R.id.openMaps) {

			Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + this.item.latitude + "," + this.item.longitude));
			startActivity(i);
			
			return true;
		}
		return false;
	}
	
	/**
	 * Tapping the first picture opens the same maps address as the menu item.
	 */
	private View.OnClickListener pictureListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + item.latitude + "," + item.longitude));
			startActivity(i);
		}
	};


	public void onResume(){
		super.onResume();
		mItemName = getArguments().getString(Parking.PARKING_ITEM_NAME);
		item = new ParkingItem();

		
		// Each branch fires when the name equals that parking's id resource, ignoring case. It
		// sets the destination key and copies the item's texts, coordinates and image file names
		// from resources. Only parkings 1 and 2 set picture2, so the second picture and its shadow
		// are hidden for the others.
		if (mItemName.equalsIgnoreCase(getString(R.string.parking1ID))) {
			mCurrentDestination = DESTINATION_MADURODAM;
			item.title = getString(R.string.parking1header);
			item.content = getString(R.string.parking1Content);
			item.latitude = getString(R.string.parking1Latitude);
			item.longitude = getString(R.string.parking1Longitude);
			item.picture = getString(R.string.parking1Picture);
			item.picture2 = getString(R.string.parking1Picture2);
			item.map = getString(R.string.parking1Map);
		}
		else if (mItemName.equalsIgnoreCase(getResources().getString(R.string.parking2ID))) {
			mCurrentDestination = DESTINATION_MADURODAM;
			item.title = getResources().getString(R.string.parking2header);
			item.content = getResources().getString(R.string.parking2Content);
			item.latitude = getResources().getString(R.string.parking2Latitude);
			item.longitude = getResources().getString(R.string.parking2Longitude);
			item.picture = getResources().getString(R.string.parking2Picture);
			item.picture2 = getResources().getString(R.string.parking2Picture2);
			item.map = getString(R.string.parking2Map);
		}
		else if (mItemName.equalsIgnoreCase(getResources().getString(R.string.parking3ID))) {
			mCurrentDestination = DESTINATION_WORLD_FORUM;
			item.title = getResources().getString(R.string.parking3header);
			item.content = getResources().getString(R.string.parking3Content);
			item.latitude = getResources().getString(R.string.parking3Latitude);
			item.longitude = getResources().getString(R.string.parking3Longitude);
			item.picture = getResources().getString(R.string.parking3Picture);
			item.map = getString(R.string.parking3Map);
		}
		else if (mItemName.equalsIgnoreCase(getResources().getString(R.string.parking4ID))) {
			mCurrentDestination = DESTINATION_BRONOVO;
			item.title = getResources().getString(R.string.parking4header);
			item.content = getResources().getString(R.string.parking4Content);
			item.latitude = getResources().getString(R.string.parking4Latitude);
			item.longitude = getResources().getString(R.string.parking4Longitude);
			item.picture = getResources().getString(R.string.parking4Picture);
			item.map = getString(R.string.parking4Map);
		}
		else if (mItemName.equalsIgnoreCase(getResources().getString(R.string.parking5ID))) {
			mCurrentDestination = DESTINATION_ANWB;
			item.title = getResources().getString(R.string.parking5header);
			item.content = getResources().getString(R.string.parking5Content);
			item.latitude = getResources().getString(R.string.parking5Latitude);
			item.longitude = getResources().getString(R.string.parking5Longitude);
			item.picture = getResources().getString(R.string.parking5Picture);
			item.map = getString(R.string.parking5Map);
		}
		
		// mRoutes lives as long as this fragment instance, so traffic is fetched again only while
		// no matching routes are held. A new view gets them from the loader's last result, which
		// this fragment's loader manager hands on again when the screen starts.
		if(mRoutes == null || mRoutes.size() == 0){
			loadTraffic();
		}
		
		getSherlockActivity().getSupportActionBar().setTitle(item.title);
		this.header.setText(item.title);

		this.content.setText(item.content);


		// Image names are resolved under images/parking/ through FileManager; for example, a
		// picture value of p1.jpg loads images/parking/p1.jpg with the activity as context.
		this.picture1.setImageBitmap(FileManager.loadImage("images/parking/" + item.picture, getActivity()));
		picture1.setOnClickListener(pictureListener);
		
		
		if(item.picture2 != null) {
			this.picture2.setImageBitmap(FileManager.loadImage("images/parking/" + item.picture2, getActivity()));
		} else {
			picture2.setVisibility(View.GONE);
			picture2Shadow.setVisibility(View.GONE);
		}
		
		// content2 is not assigned in this method, so the second text shows only if ParkingItem
		// supplies one.
		if(item.content2 != null) {
			this.content2.setText(item.content2);
		} else {
			this.content2.setVisibility(View.GONE);
		}
		
		mMapImageView.setImageBitmap(FileManager.loadImage("images/parking/" + item.map, getActivity()));

		
		// The options menu is turned on only here, after item holds the coordinates that the map
		// item reads.
		setHasOptionsMenu(true);
	}
	
	LoaderManager.LoaderCallbacks<String> trafficLoader = new LoaderManager.LoaderCallbacks<String>() {

		@Override
		public Loader<String> onCreateLoader(int id, Bundle args) {
			// telrerelActivity is passed to the loader as its context.
			return TrafficLoader.newInstance(telrerelActivity);
		}

		@Override
		public void onLoadFinished(Loader<String> loader, String data) {
			MyLog.v("LoaderCallBack", "Traffic data received: " + data);
			// LoaderManager calls this on the main thread for each delivered result, including one
			// handed on again to a new view, so parseRoutes may run more than once for the same
			// data.
			parseRoutes(data);
		}

		@Override
		public void onLoaderReset(Loader<String> loader) {

		}
	};
	
	private void loadTraffic(){
		showLoading();
		// Calling initLoader with an existing id would only hand back the cached result, so an
		// existing loader is restarted to force a fresh download. showLoading runs first, so the
		// rows show placeholders until setValues or setValuesUnknown hides them.
		if (getLoaderManager().getLoader(LOADER_TRAFFIC) == null) {
			getLoaderManager().initLoader(LOADER_TRAFFIC, null, trafficLoader);
		} else {
			getLoaderManager().restartLoader(LOADER_TRAFFIC, null, trafficLoader);
		}
	}
	
	/**
	 * Keeps only routes whose destination equals mCurrentDestination, in document order, and fills
	 * rows A–D from them. Any failure, a failed download (null) included, falls back to all rows
	 * showing N/A with a toast.
	 */
	private void parseRoutes(String xml){
		XMLParser parser = new XMLParser();
		
		try{
			NodeList nl = parser.getDomElement(xml).getElementsByTagName(KEY_ROUTE);
			// Clearing happens only after the document is built and its route elements are found.
			// If either step throws, the earlier routes stay held while the rows show N/A.
			// Clearing also stops a redelivered result from adding duplicates.
			mRoutes.clear();
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				Route route = parseRoute(parser, e);
				
				// Matching is exact. If only two routes carry the current key, for example, only
				// rows A and B get values.
				if(route.destination.equals(mCurrentDestination)){
					MyLog.v(LOG_TAG, "Add route " + mCurrentDestination);
					mRoutes.add(route);
				}
			}
			
			// setValues runs inside the try. A delay that is not a whole number makes
			// getDelayTextColor throw, which also ends in the N/A fallback, possibly after earlier
			// rows were already filled.
			setValues();
		} catch(Exception ex){
			ex.printStackTrace();
			setValuesUnknown();
			
			Toast.makeText(telrerelActivity, getString(R.string.traffic_error), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Copies six child values of one route element, looked up by tag name. What a missing child
	 * yields is decided by XMLParser.getValue.
	 */
	private Route parseRoute(XMLParser parser, Element e){
		Route tmpRoute = new Route();
		tmpRoute.id = parser.getValue(e, KEY_ID);
		tmpRoute.name = parser.getValue(e, KEY_NAME);
		tmpRoute.description = parser.getValue(e, KEY_DESCRIPTION);
		tmpRoute.destination = parser.getValue(e, KEY_DESTINATION);
		tmpRoute.travelTimeNormal = parser.getValue(e, KEY_TRAVELTIMENORM);
		tmpRoute.travelTimeDelay = parser.getValue(e, KEY_TRAVELTIMEDELAY);
		
		return tmpRoute;
	}
	
	/**
	 * Fills one row per held route in list order, from row A at index 0 to row D at index 3. With
	 * four or more routes the default case fills all four and ignores the rest. Rows past the
	 * route count are not written and keep their current text. An empty list writes nothing and
	 * only hides the placeholders.
	 */
	private void setValues(){
		if(mRoutes != null && mRoutes.size() != 0){
			switch(mRoutes.size()){
				case 1:
					setValueA(true);
					break;
				case 2:
					setValueA(true);
					setValueB(true);
				break;
				case 3:
					setValueA(true);
					setValueB(true);
					setValueC(true);
				break;
				default:
					setValueA(true);
					setValueB(true);
					setValueC(true);
					setValueD(true);
				break;
			}
		}
		hideLoading();
	}
	
	/**
	 * Writes row A from the first route, or N/A in the default colour when not available. For
	 * example, a normal time of 12 and a delay of 3 show "12 Min" and "+ 3 Min", with the delay in
	 * red.
	 */
	private void setValueA(boolean isAvailable) {
		if (!isAvailable) {
			((TextView) getView().findViewById(R.id.route_a_normal)).setText("N/A");
			((TextView) getView().findViewById(R.id.route_a_delay)).setText("N/A");
			((TextView) getView().findViewById(R.id.route_a_delay)).setTextColor(getResources().getColor(R.color.textDefault));
		} 
		else {
			((TextView) getView().findViewById(R.id.route_a_normal)).setText(mRoutes.get(0).travelTimeNormal + " Min");
			((TextView) getView().findViewById(R.id.route_a_delay)).setText("+ " + mRoutes.get(0).travelTimeDelay + " Min");
			((TextView) getView().findViewById(R.id.route_a_delay)).setTextColor(getDelayTextColor(mRoutes.get(0).travelTimeDelay));
		}
	}
	
	/**
	 * Same as setValueA, for row B and the second route.
	 */
	private void setValueB(boolean isAvailable) {
		if (!isAvailable) {
			((TextView) getView().findViewById(R.id.route_b_normal)).setText("N/A");
			((TextView) getView().findViewById(R.id.route_b_delay)).setText("N/A");
			((TextView) getView().findViewById(R.id.route_b_delay)).setTextColor(getResources().getColor(R.color.textDefault));
		} 
		else {
			((TextView) getView().findViewById(R.id.route_b_normal)).setText(mRoutes.get(1).travelTimeNormal + " Min");
			((TextView) getView().findViewById(R.id.route_b_delay)).setText("+ " + mRoutes.get(1).travelTimeDelay + " Min");
			((TextView) getView().findViewById(R.id.route_b_delay)).setTextColor(getDelayTextColor(mRoutes.get(1).travelTimeDelay));
		}
	}
	
	/**
	 * Same as setValueA, for row C and the third route.
	 */
	private void setValueC(boolean isAvailable) {
		if (!isAvailable) {
			((TextView) getView().findViewById(R.id.route_c_normal)).setText("N/A");
			((TextView) getView().findViewById(R.id.route_c_delay)).setText("N/A");
			((TextView) getView().findViewById(R.id.route_c_delay)).setTextColor(getResources().getColor(R.color.textDefault));
		} 
		else {
			((TextView) getView().findViewById(R.id.route_c_normal)).setText(mRoutes.get(2).travelTimeNormal + " Min");
			((TextView) getView().findViewById(R.id.route_c_delay)).setText("+ " + mRoutes.get(2).travelTimeDelay + " Min");
			((TextView) getView().findViewById(R.id.route_c_delay)).setTextColor(getDelayTextColor(mRoutes.get(2).travelTimeDelay));
		}
	}
	
	/**
	 * Same as setValueA, for row D and the fourth route.
	 */
	private void setValueD(boolean isAvailable) {
		if (!isAvailable) {
			((TextView) getView().findViewById(R.id.route_d_normal)).setText("N/A");
			((TextView) getView().findViewById(R.id.route_d_delay)).setText("N/A");
			((TextView) getView().findViewById(R.id.route_d_delay)).setTextColor(getResources().getColor(R.color.textDefault));
		} 
		else {
			((TextView) getView().findViewById(R.id.route_d_normal)).setText(mRoutes.get(3).travelTimeNormal + " Min");
			((TextView) getView().findViewById(R.id.route_d_delay)).setText("+ " + mRoutes.get(3).travelTimeDelay + " Min");
			((TextView) getView().findViewById(R.id.route_d_delay)).setTextColor(getDelayTextColor(mRoutes.get(3).travelTimeDelay));
		}
	}
	
	/**
	 * Used on any load or parse failure: all four rows show N/A in the default colour, then the
	 * placeholders are hidden.
	 */
	private void setValuesUnknown(){
		setValueA(false);
		setValueB(false);
		setValueC(false);
		setValueD(false);
		
		hideLoading();
	}
	
	/**
	 * Red only for a positive whole number. Null, 0 or a negative value gives the default colour.
	 * Integer.parseInt throws NumberFormatException on text such as 3.5.
	 */
	private int getDelayTextColor(String value) {
		if(value != null && Integer.parseInt(value) > 0){
			return getResources().getColor(R.color.red);
		}
		return getResources().getColor(R.color.textDefault);
	}
	
	private void showLoading(){
		// Swaps each of the eight value fields of rows A to D for its loading view. The condition
		// holds when mCurrentDestination equals one of the destination keys, as it does for any
		// parking matched in onResume.
		if(mCurrentDestination.equals(DESTINATION_MADURODAM) || mCurrentDestination.equals(DESTINATION_MADURODAM)|| mCurrentDestination.equals(DESTINATION_BRONOVO) || mCurrentDestination.equals(DESTINATION_WORLD_FORUM) || mCurrentDestination.equals(DESTINATION_ANWB)){
			getView().findViewById(R.id.route_a_normal).setVisibility(View.GONE);
			getView().findViewById(R.id.route_a_normal_loading).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.route_a_delay).setVisibility(View.GONE);
			getView().findViewById(R.id.route_a_delay_loading).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.route_b_normal).setVisibility(View.GONE);
			getView().findViewById(R.id.route_b_normal_loading).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.route_b_delay).setVisibility(View.GONE);
			getView().findViewById(R.id.route_b_delay_loading).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.route_c_normal).setVisibility(View.GONE);
			getView().findViewById(R.id.route_c_normal_loading).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.route_c_delay).setVisibility(View.GONE);
			getView().findViewById(R.id.route_c_delay_loading).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.route_d_normal).setVisibility(View.GONE);
			getView().findViewById(R.id.route_d_normal_loading).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.route_d_delay).setVisibility(View.GONE);
			getView().findViewById(R.id.route_d_delay_loading).setVisibility(View.VISIBLE);
		}
	}
	
	private void hideLoading(){
		// Reverse of showLoading, run after values or N/A are written, so the filled fields
		// replace the loading views.
		if(mCurrentDestination.equals(DESTINATION_MADURODAM) || mCurrentDestination.equals(DESTINATION_MADURODAM)|| mCurrentDestination.equals(DESTINATION_BRONOVO) || mCurrentDestination.equals(DESTINATION_WORLD_FORUM) || mCurrentDestination.equals(DESTINATION_ANWB)){
			getView().findViewById(R.id.route_a_normal_loading).setVisibility(View.GONE);
			getView().findViewById(R.id.route_a_normal).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.route_a_delay_loading).setVisibility(View.GONE);
			getView().findViewById(R.id.route_a_delay).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.route_b_normal_loading).setVisibility(View.GONE);
			getView().findViewById(R.id.route_b_normal).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.route_b_delay_loading).setVisibility(View.GONE);
			getView().findViewById(R.id.route_b_delay).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.route_c_normal_loading).setVisibility(View.GONE);
			getView().findViewById(R.id.route_c_normal).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.route_c_delay_loading).setVisibility(View.GONE);
			getView().findViewById(R.id.route_c_delay).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.route_d_normal_loading).setVisibility(View.GONE);
			getView().findViewById(R.id.route_d_normal).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.route_d_delay_loading).setVisibility(View.GONE);
			getView().findViewById(R.id.route_d_delay).setVisibility(View.VISIBLE);
		}
	}
	
}
