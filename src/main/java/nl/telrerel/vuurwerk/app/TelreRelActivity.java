/*
 * Hosts every screen in R.id.content_frame and owns what the screens share: static loaded content,
 * the user with session and tickets, the ticket-list reload flag and the API object. onCreate
 * builds the user and the API and registers the receiver for broadcasts whose action is the
 * package name. It then imports the bundled content on first start, or imports it again when the
 * update flag is set, shows the first screen and, when online, starts UpdateManager. Screens move
 * forward with startMainFragment and reset with setHomeFragment, and back is routed to the
 * purchase screens while their flags ask for it.
 */
package nl.telrerel.vuurwerk.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.Vector;

import nl.telrerel.stubs.PushRegistration;
import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.api.TelreRelApi;
import nl.telrerel.vuurwerk.content.SessionData;
import nl.telrerel.vuurwerk.content.Ticket;
import nl.telrerel.vuurwerk.content.TicketList;
import nl.telrerel.vuurwerk.data.Constants;
import nl.telrerel.vuurwerk.data.ConstantsConfig;
import nl.telrerel.vuurwerk.data.Event;
import nl.telrerel.vuurwerk.data.EventArray;
import nl.telrerel.vuurwerk.data.Info_list;
import nl.telrerel.vuurwerk.data.MapJson;
import nl.telrerel.vuurwerk.data.ProgramJson;
import nl.telrerel.vuurwerk.fragments.EventsList;
import nl.telrerel.vuurwerk.fragments.Home;
import nl.telrerel.vuurwerk.fragments.MyFragment;
import nl.telrerel.vuurwerk.fragments.tickets.Tickets_Purchase_e_Payment;
import nl.telrerel.vuurwerk.fragments.tickets.Tickets_Purchase_f_Finish;
import nl.telrerel.vuurwerk.storage.ContentManager;
import nl.telrerel.vuurwerk.storage.UpdateManager;
import nl.telrerel.vuurwerk.util.Functions;

/**
 * The one activity: a content frame that shows one screen (fragment) at a time. It holds the
 * loaded content the screens read, and hands the API's result broadcasts to the shown screen.
 */
public class TelreRelActivity extends SherlockFragmentActivity {

	private static final String LOG_TAG = "TelreRelActivity";

	/**
	 * These are static, so screens and adapters read them as TelreRelActivity.event without a
	 * reference to the activity; they outlive this activity instance and last as long as the
	 * process.
	 */
	public static Event event;
	public static ProgramJson program;
	public static Info_list info;
	public static MapJson map;
	public static EventArray eventArray;

	public User user;
	public TicketList ticketList = new TicketList();
	/**
	 * Starts true so the tickets list loads once; More_RegisterByPaylogic sets it again after a
	 * log-in started from the tickets list.
	 */
	public boolean reloadTicketList = true;
	public boolean landScapeProgram = false;
	public TelreRelApi telrerelApi;

	/**
	 * The logged in user of the ticketing service.
	 */
	public static class User {
		/**
		 * The ticketing session, created in onCreate with this activity.
		 */
		public SessionData session;
		public Vector<Ticket> tickets = new Vector<Ticket>();
		private String birthday, lastName, firstName, gender, country;

		public void setBirthday(String birthday) {
			this.birthday = birthday;
		}

		public void setLastName(String lastName) {
			this.lastName = lastName;
		}

		public void setFirstName(String firstName) {
			this.firstName = firstName;
		}

		public void setGender(String gender) {
			this.gender = gender;
		}

		public void setCountry(String country) {
			this.country = country;
		}
	}

	/**
	 * Results of the API come back as broadcasts with the package name as action.
	 */
	private BroadcastReceiver apiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the screen shown in the content frame gets the result, and only when it is a
			// MyFragment; a result that arrives while another screen is shown is dropped.
			Fragment shown = getSupportFragmentManager().findFragmentById(R.id.content_frame);
			if (shown instanceof MyFragment) {
				((MyFragment) shown).onReceive(context, intent);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		user = new User();
		user.session = new SessionData(this);
		telrerelApi = new TelreRelApi(this);
		// Matches only broadcasts whose action is exactly the package name; onDestroy unregisters
		// it, and that pairing keeps the receiver from outliving the activity.
		registerReceiver(apiReceiver, new IntentFilter(getPackageName()));

		// The push registration id the backoffice knows this device by (More_Notifications).
		SharedPreferences prefs = getSharedPreferences(Constants.SHARED_PREFERENCES, MODE_PRIVATE);
		// The id is asked for once and kept; later starts find it in the preferences and skip
		// registration.
		if (prefs.getString(Constants.GCM_CONSTANTS.GCM_REGISTRATION_ID, null) == null) {
			prefs.edit().putString(Constants.GCM_CONSTANTS.GCM_REGISTRATION_ID,
					PushRegistration.register(this, ConstantsConfig.GCM_SENDER_ID)).commit();
		}

		// On first start the bundled JSON is copied to internal memory before it is loaded from
		// there, and only then are both databases filled.
		if (Functions.isFirstStartup(this)) {
			try {
				ContentManager.copyJson(this);
				ContentManager.loadJsonFromInternalMemory(this);
				ContentManager.insertEventsInDatabase(getContentResolver());
				ContentManager.insertDataOnProgramDatabase(getContentResolver());
			} catch (Exception e) {
				// A failing import is only logged and start-up goes on, so the events list still
				// opens, possibly with no content.
				MyLog.e(LOG_TAG, "First start import", e);
			}
			// Only on a fresh start: after recreation the fragment manager restores the shown
			// screen, and replacing it here would throw that state away.
			if (savedInstanceState == null) {
				EventsList eventsList = new EventsList();
				Bundle args = new Bundle();
				// Tells the events list that it is opened as the first screen of a first start.
				args.putBoolean(Constants.EVENTLIST_FIRST_START, true);
				eventsList.setArguments(args);
				setHomeFragment(eventsList, Constants.FR_EVENTSLIST);
			}
		} else {
			ContentManager.loadJsonFromInternalMemory(this);
			// The flag marks content that changed since the last import; it is cleared only after
			// both database inserts have run.
			if (Functions.getUpdateContentFlag(this)) {
				ContentManager.insertEventsInDatabase(getContentResolver());
				ContentManager.insertDataOnProgramDatabase(getContentResolver());
				Functions.setUpdateContentFlag(this, false);
			}
			// Same rule as on first start: only a fresh start gets the hub.
			if (savedInstanceState == null) {
				setHomeFragment(new Home(), Constants.FR_HOME);
			}
			// The update check runs only with a connection; without one the loaded content stays
			// as it is.
			if (Functions.isInternetConnectionAvailable(this)) {
				Intent update = new Intent(this, UpdateManager.class);
				update.putExtra(Constants.MSG_CHECK_FOR_UPDATES, true);
				startService(update);
			}
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(apiReceiver);
		super.onDestroy();
	}

	/**
	 * The payment and its finish screen ask for back themselves while their flag is set.
	 */
	@Override
	public void onBackPressed() {
		// The payment screens' flags are static, so they apply to whichever instance is shown;
		// when the flag is off, back pops the stack as usual.
		Fragment shown = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		if (shown instanceof Tickets_Purchase_e_Payment && Tickets_Purchase_e_Payment.handleBackPress) {
			((Tickets_Purchase_e_Payment) shown).handleBackPress();
		} else if (shown instanceof Tickets_Purchase_f_Finish && Tickets_Purchase_f_Finish.handleBackPress) {
			((Tickets_Purchase_f_Finish) shown).handleBackPress();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Shows a screen on top of the current one; back returns to it.
	 */
	public void startMainFragment(Fragment fragment, String tag) {
		// The tag also names the back-stack entry, so popBackStack with that name can return past
		// it, as the purchase error screen does with "tickets".
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, tag)
				.addToBackStack(tag).commit();
	}

	/**
	 * Shows a screen as the new bottom of the back stack.
	 */
	public void setHomeFragment(Fragment fragment, String tag) {
		FragmentManager fm = getSupportFragmentManager();
		// Popping every entry first means back from this screen leaves the activity, because the
		// replace itself is not put on the back stack.
		fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		fm.beginTransaction().replace(R.id.content_frame, fragment, tag).commit();
	}
}
