package nl.telrerel.vuurwerk.fragments.tickets;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.content.Ticket;
import nl.telrerel.vuurwerk.data.Constants;
import nl.telrerel.vuurwerk.fragments.MyFragment;
import nl.telrerel.vuurwerk.fragments.myaccount.More_RegisterByPaylogic;
import nl.telrerel.vuurwerk.storage.tables.TicketsTable;

/**
 * Lists the user's purchased tickets from the local TicketsTable cache. When the user is logged in
 * via Paylogic and a reload is flagged, it also asks the API for fresh ticket data.
 */
public final class Tickets extends MyFragment {

	/** the tag used for logging */
	private final String LOG_TAG = "Tickets";
	
	// Related XML Layout
	private View v;			// main View of this layout, (used to fetch items - partly fetched in onCreateView, but not used in onResume)
	private ListView listView;	// the list with all tickets
	
	
	// attributes for cursor adapter data
	private Cursor c;
	private ListAdapter adapter;
	
	/** FLAG to know whether or not this Fragment can access the online buy tickets screens. */
	private final boolean IS_BUY_TICKETS_ENABLED = true;
	
	/** onclick listener for adding tickets if screen is empty (not logged in or no tickets) */
	protected View.OnClickListener emptyListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			
			// The empty-screen call to action depends on login state. It opens the Paylogic login
			// when not logged in, otherwise the purchase flow.
			if (!telrerelActivity.user.session.isLoggedInByPaylogic) {
				// user is wants to log in via payLogic account
				MyLog.e(LOG_TAG, "onClick() log in by paylogic");
				Bundle args = new Bundle();
				// Passed so the login screen knows it was opened from the tickets list.
				args.putString("fromTickets", "comeBackTickets");
				
				More_RegisterByPaylogic f = new More_RegisterByPaylogic();
				f.setArguments(args);
				telrerelActivity.startMainFragment(f, "registerbypaylogic");
			}
			else {
				MyLog.e(LOG_TAG, "onClick() buy tickets");
				// user is wants to buy tickets
				telrerelActivity.startMainFragment(new Tickets_Purchase_a_Amount(), "tickets_amount");
				
			}
		}
	};
	
	/** onclick listener on the list of tickets which will need to start a full list of a ticket */
	protected AdapterView.OnItemClickListener listenerList = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			TicketsDetails td = new TicketsDetails();
			// TicketsDetails uses this as an index into user.tickets. That works because
			// loadTicketsToArray fills the vector in the same cursor order as the list rows.
			td.position = position;
			
			telrerelActivity.startMainFragment(td, "tickets_details");
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}



	/**
	 * create the options menu shown on clicking the settings button 
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflator){

		// Retrieve the "buy tickets" option and add it to the menu
		inflator.inflate(R.menu.menu_tickets, menu);
		MenuItem mi = menu.findItem(R.id.buyTickets);
		// Tints the menu icon in the header text color. SRC_ATOP keeps the icon's shape and
		// replaces its color.
		mi.getIcon().setColorFilter(getResources().getColor(R.color.textHeader), PorterDuff.Mode.SRC_ATOP);
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;
		
		//if user clicks "buy tickets" start the transaction screen
		if (item.getItemId() == R.id.buyTickets) {
			telrerelActivity.startMainFragment(new Tickets_Purchase_a_Amount(), "tickets_amount");
			res = true;
		}
		
		return res;
	}
	
	
	
	/**
	 * onCreateLayout will create the GUI for this activity
	 * This method should only fetch the data to remember references, and put in default data (non-refreshable)
	 * 
	 * You should use onResume() to reload data anyway.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		MyLog.e(LOG_TAG, "onCreateView");

		v = inflater.inflate(R.layout.tickets, container, false);
		
		// get reference to List			
		listView = (ListView) v.findViewById(R.id.TicketsList);
				
		return v;
	}

	
	@Override
	public void onResume() {
		super.onResume();	
		
		// all settings for views will be placed in this onResume() event
		
		showLoading();	// requests and DB access will take a while for sure
		
		// show actionbar just in case where we came from a different fragmentactivity ()
		getSherlockActivity().getSupportActionBar().show();
		getSherlockActivity().getSupportActionBar().setTitle(R.string.ticketsTitle);
		setHasOptionsMenu(true);
		
		// TicketsDetails sets this flag to false. Coming back from the details screen therefore
		// reuses the DB cache without another API call.
		if (telrerelActivity.reloadTicketList) {

			// get all tickets from the API and check for auth token validity
			MyLog.i(Tickets.class.getSimpleName(), "Loading Tickets");
			
			if (telrerelActivity.user.session.isLoggedInByPaylogic) {
				// user is logged in via paylogic, ask paylogic for the most recent ticket status
				showLoading();
				// The cached tickets are shown right away. The API result comes back later through
				// onReceive, which reloads from the DB on 200.
				telrerelApi.getTickets(TelreRelActivity.event.paylogic_event_id);	
				loadTicketsFromDB();
			}
			else {
				// user has not logged in via Paylogic, just show empty with call 2 action to log in 
				setNoPaylogic();
				// Left true so the next visit checks the login state again.
				telrerelActivity.reloadTicketList = true;	// force to reload next time, just in case the user logged in really fast and triggered before he clicked the tickets icon
			}
		}
		else {
			// don't use PAYLOGIC API to get Tickets, pick up cache from Database
			if (telrerelActivity.user.session.isLoggedInByPaylogic) {
				loadTicketsFromDB();
				
				// prepare for next load (it could be that the user logs in from the progress map QR transaction next time 
				telrerelActivity.reloadTicketList = true;	// enable reload for now
			}
			
		}
		
		
		
	}	// eo onResume
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
				
		MyLog.e("Tickets_FirstStep", "Broadcast recieved");
		// Broadcast recieved from NetworkIntentReceiver

		int result = intent.getExtras().getInt("r");
		
		
		switch (result) {
		case Constants.WS_RESULT_OK:
			loadTicketsFromDB();
			break;
		case Constants.WS_RESULT_UNAUTHORIZED:
			setNoPaylogic();
			break;
		case Constants.WS_RESULT_UNKNOWN:	// purposely fall through to WS_RESULT_NO_CONNECTION
		case Constants.WS_RESULT_NO_CONNECTION:
			// request failed, fall back to the cached tickets
			if (!c.moveToFirst()) {
				setNoTickets();
			}
			break;
		default:
			MyLog.i("Tickets", "onReceiver - getTickets failed " + result);
			setNoPaylogic();
		}
		
		
		
	}
	
	/**
	 * LoadDataBase handles the loading of ticket data to database, 
	 * caches information of the result and calls setTickets() to setAdapter.
	 */
	private void loadTicketsFromDB() {

		// The previous load's cursor, let go once the new adapter has taken the list's place.
		Cursor previous = c;
		/* pick up tickets from DB */
		c = getActivity().managedQuery(TicketsTable.PurchasedTickets.TABLE_URI,
				new String[] {
					
					"_id",
					"name",
					"subtitle",
					"qrcode"
				}, null, null, null);
		
		
		// The "to" array is empty because bindView fills the row views itself. The from/to mapping
		// is not used for binding.
		adapter = new TicketsCustomCursorAdapter(
				getActivity()
				,R.layout.tickets_content_row
				,c
				, new String[] {
									"name",
									"subtitle",
									"qrcode"
									
								}
							,new int[] { } );

		listView.setAdapter(adapter);
		if (previous != null) {
			getActivity().stopManagingCursor(previous);
			previous.close();
		}
		
		listView.setOnItemClickListener(listenerList);
		
		// Must run after each new query so user.tickets matches the cursor that the list shows.
		loadTicketsToArray();
	}
	
	/**
	 * Loads all data from the Database in a Vector object so TicketDetails can pick it up. This action is only required after a new query has been made. 
	 * During onResume we only read data from this Vector so it's a lot faster.
	 */
	public void loadTicketsToArray() {
		
		// On an empty cursor isAfterLast is already true here, so the loop is skipped and count 0
		// leads to setNoTickets.
		c.moveToFirst();
		
		// Both lists are cleared before refilling, so repeated loads never duplicate tickets.
		telrerelActivity.ticketList.deleteTicketList();
		telrerelActivity.user.tickets.clear();
		
		while (!(c.isAfterLast())) {
			Ticket tmpTicket = new Ticket();
			tmpTicket.eventTitle = c.getString(c.getColumnIndex("name"));
			tmpTicket.eventDate = c.getString(c.getColumnIndex("subtitle"));
			tmpTicket.qrContent = c.getString(c.getColumnIndex("qrcode"));
			MyLog.i("TicketsDetails", "copying ticket to user: " + tmpTicket.eventTitle);
			telrerelActivity.user.tickets.add(tmpTicket);
			
			c.moveToNext();
		}
		
		
		if (c.getCount() == 0) {
			setNoTickets();
		}
		else {
			setTickets();
		}
		
	}
	
	private void setNoPaylogic() {
		MyLog.i(LOG_TAG , "setNoPayLogic");
		String line01 = getResources().getString(R.string.ticketsNotLoginPaylogic);
		String line02 = getResources().getString(R.string.ticketsNotLoginPaylogic2);
		
		setEmpty(line01, line02);
		
	}
	
	private void setNoTickets() {
		
		MyLog.i(LOG_TAG , "setNoTickets");
		String line01 = getResources().getString(R.string.ticketsCallToAction01);
		String line02 = getResources().getString(R.string.ticketsCallToAction02);
		
		setEmpty(line01, line02);
		
	}
 
	private void setEmpty(String line01, String line02) {
		// Hides the list and shows the empty view with two lines of text. Tapping the empty view
		// runs emptyListener. hideLoading comes first, as it makes the list visible.
		hideLoading();
		listView.setVisibility(View.GONE);		// show no list in the screen, even when there are tickets
		
		
		// fill in call 2 action and add on clicklistener which will start login or buy tickets online screen
		((TextView)v.findViewById(R.id.emptyLine01)).setText(line01);
		((TextView)v.findViewById(R.id.emptyLine02)).setText(line02);
		
		v.findViewById(R.id.empty).setOnClickListener(emptyListener);
		// setTickets hides it, so cached tickets shown before leave it hidden otherwise.
		v.findViewById(R.id.empty).setVisibility(View.VISIBLE);
	}
	
	private void setTickets() {
		// enable list screen!
		listView.setVisibility(View.VISIBLE);
		// Hides the empty view so it does not overlap the list.
		v.findViewById(R.id.empty).setVisibility(View.GONE);
		hideLoading();
	}
	
	private void showLoading() {
		// Any exception here, such as a null view reference, is printed and ignored. Toggling the
		// spinner never throws.
		try {
			v.findViewById(R.id.ticketsLoading).setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void hideLoading() {
		try {
			v.findViewById(R.id.ticketsLoading).setVisibility(View.GONE);
			// Hiding the spinner also makes the list visible.
			listView.setVisibility(View.VISIBLE);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/* Other classes */
	
	/**
	 * The Adapter class for filling up the List and UserInterface page
	 */
	public class TicketsCustomCursorAdapter extends SimpleCursorAdapter {
		/**
		 * Inflates the given row layout and fills only the name and subtitle. The qrcode column is
		 * loaded but not shown in a row.
		 */
		private final int layout;
		
		public TicketsCustomCursorAdapter (Context context, int layout, Cursor c, String[] from, int[] to) {
			super(context, layout, c, from, to);
			
			this.layout = layout;
		}
		
		/* (non-Javadoc)
		 * @see android.widget.CursorAdapter#newView(android.content.Context, android.database.Cursor, android.view.ViewGroup)
		 */
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
		    LayoutInflater inflater = LayoutInflater.from(context);
		    // Inflated with parent but not attached, so the ListView can add it itself.
		    View v = inflater.inflate(layout, parent, false);

		    return v;
		}
		
		
		
		/* (non-Javadoc)
		 * @see android.support.v4.widget.SimpleCursorAdapter#bindView(android.view.View, android.content.Context, android.database.Cursor)
		 */
		/**
		 * @param view as View, what viewgroup or elemnts should be updated
		 * @param context as Context, 
		 * @param cursor as Cursor, the data that will get the updated.
		 */
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			
			/*	Perform the data assigning 
			 * 	Binds an existing view, previously created in {@link #newView} 
			 * 	or recycled, to the data.
			 * 	The cursor is already moved to the correct position.
			 */
		
			
			try {
				
				
				
				/* Fetch the TextViews */
				TextView festivalName = (TextView) view.findViewById(R.id.ticketsFestivalName);
				/* Fill the textview with correcponding data*/
				String name = cursor.getString(cursor.getColumnIndex("name"));
				festivalName.setText(name);
				
				/* Fetch the TextViews */
				TextView festivalDate = (TextView) view.findViewById(R.id.ticketsFestivalDate);
				/* Fill the textview with correcponding data*/
				String subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
				festivalDate.setText(subtitle);
			}
			catch (Exception e) {
				// On failure the row keeps whatever text it already had, which can be from a
				// recycled row.
				MyLog.e(LOG_TAG, "bindView did not get a correct date");
				e.printStackTrace();
			}
			
		}
		
	}	//eo TicketsCustomCursorAdapter
	
	
}
