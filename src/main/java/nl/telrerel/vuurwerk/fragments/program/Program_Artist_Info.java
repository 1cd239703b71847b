/*
 * Shows one artist's profile and performances, and lets the user mark performances as favorites
 * with reminders. onCreateView loads the artist row chosen by the positionLayerThree argument into
 * fields and views, then lists each performance from a joined event query, tagging each row with
 * its raw start time so a tap can open the stage view. The favorite button toggles a single
 * performance directly or opens a checkbox dialog for several. Every change goes through
 * updateFavorites, which writes isfavorite, adds or cancels a reminder and recolors the button
 * from a fresh count. Social buttons appear only for non-empty URLs.
 */
package nl.telrerel.vuurwerk.fragments.program;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.app.ReminderReceiver;
import nl.telrerel.vuurwerk.data.Constants;
import nl.telrerel.vuurwerk.fragments.MyFragment;
import nl.telrerel.vuurwerk.storage.FileManager;
import nl.telrerel.vuurwerk.storage.tables.ProgramTable;
import nl.telrerel.vuurwerk.util.DateTools;
import nl.telrerel.vuurwerk.util.Functions;
import nl.telrerel.vuurwerk.util.ShareUtils;

/**
 * The fields filled in onCreateView and getArtistInfo are read later by the click listeners and
 * the share menu, so those handlers rely on onCreateView having run first.
 */
public class Program_Artist_Info extends MyFragment {

	private final String LOG_TAG = "Program_Artist_Info";

	private final String ADDFAVORITES = "added";

	/**
	 * Bundle key under which the extracted Twitter user name is passed to the buzz fragment.
	 */
	private final String TWITTER_USER = "twitter_user";

	private LinearLayout lvArtistInfo;

	/**
	 * Artist id from the arguments; it is matched against id_three in both the artist query and
	 * the event query.
	 */
	private int positionLayerThree;

	private String artist_Name;

	private TextView tvArtistName, tvArtistContent;

	private View viewRowInfo;

	private TextView textPlace, textTime;

	/**
	 * Pads integers to at least two digits for clock display, e.g. hour 9 becomes "09" and minute
	 * 30 stays "30".
	 */
	private final DecimalFormat df = new DecimalFormat("#00.###");

	private ImageView imgArtist;

	/**
	 * Joined with the picture column to form the path given to FileManager.loadImage, e.g.
	 * "band.jpg" gives "images/artists/band.jpg".
	 */
	private final String IMG_PATH = "images/artists/";

	private String imgName;

	private Button btnAddFav;

	/**
	 * One entry per performance in query order: [i][0] holds the start and [i][1] the end.
	 */
	private Date[][] datesEvents;

	/**
	 * Ids of rows checked while the current favorites dialog is open; the OK handler uses it only
	 * to decide whether to show the toast.
	 */
	private HashSet<Integer> hslistfavorits;

	/**
	 * Number of dialog rows visible before the list has to scroll.
	 */
	private final int LISTSHOWROWS = 4;

	private CheckBox favorite;

	/**
	 * Container from onCreateView, reused as the parent when inflating dialog layouts so they
	 * receive layout params.
	 */
	private ViewGroup cont;

	private Dialog favoritesDialog;

	/**
	 * Holds a count of favorite performances after hasFavorites, but inside the dialog loop the
	 * 0/1 flag of the current row; changeFavoriteButtonState only distinguishes zero from
	 * positive.
	 */
	private int isFavorite = 0;

	/**
	 * Link fields read from the artist row; a null or empty value hides the matching button.
	 * twitter_user is the last path segment of the Twitter URL.
	 */
	private String home_url, fb_url, twitter_url, you_tube_url, soundcloud_url, spotify_url, general_url, twitter_user;

	/**
	 * Needs positionLayerThree in the arguments; builds the header, the performance list, the
	 * favorite button and the social buttons in that order, since later steps read fields set by
	 * earlier ones.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MyLog.e(LOG_TAG, "onCreateView");

		View v = inflater.inflate(R.layout.program_artist_info, container, false);

		Bundle b = getArguments();

		cont = container;

		positionLayerThree = b.getInt("positionLayerThree");

		MyLog.e(LOG_TAG, "positionLayerThree = " + positionLayerThree);

		tvArtistName = (TextView) v.findViewById(R.id.artistTitle);

		tvArtistContent = (TextView) v.findViewById(R.id.tvartistInfo);

		imgArtist = (ImageView) v.findViewById(R.id.imgLayerThree);

		// getArtistInfo must run before setImage because it sets imgName; an exception from either
		// is printed and the view is still built with whatever fields were set.
		try {
			getArtistInfo();
			setImage(IMG_PATH + imgName, v);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Cursor over every performance of this artist; one list row is inflated per cursor row.
		Cursor c = executeQuery();

		if (c.getCount() != 0) {
			datesEvents = new Date[c.getCount()][2];
			int auxCounter = 0;

			// Count of favorite rows, used after the loop to pick the favorite button icon.
			isFavorite = hasFavorites();

			lvArtistInfo = (LinearLayout) v.findViewById(R.id.artistTimeList);

			c.moveToFirst();

			Calendar calendar = Calendar.getInstance();

			do {

				viewRowInfo = inflater.inflate(R.layout.program_artist_info_row, container, false);

				// Day of the week
				String day = c.getString(c.getColumnIndex("name_one"));
				((TextView) viewRowInfo.findViewById(R.id.artistRowDayText)).setText(day);

				// Hour and date from | to
				Date date = DateTools.stringToDate(c.getString(c.getColumnIndex("time_from")));
				datesEvents[auxCounter][0] = date;
				calendar.setTime(date);

				// E.g. a start at 9:05 gives "09:05"; the end is appended below to form "09:05 -
				// 10:30".
				String fromToTime = df.format(calendar.get(Calendar.HOUR_OF_DAY)) + ":"
						+ df.format(calendar.get(Calendar.MINUTE));

				date = DateTools.stringToDate(c.getString(c.getColumnIndex("time_to")));
				datesEvents[auxCounter][1] = date;
				calendar.setTime(date);

				fromToTime += " - " + df.format(calendar.get(Calendar.HOUR_OF_DAY)) + ":"
						+ df.format(calendar.get(Calendar.MINUTE));

				((TextView) viewRowInfo.findViewById(R.id.artistRowTimeText)).setText(fromToTime);

				// Place
				textPlace = ((TextView) viewRowInfo.findViewById(R.id.artistRowPlaceText));
				textPlace.setText(c.getString((c.getColumnIndex("name_two"))));

				lvArtistInfo.addView(viewRowInfo);
				viewRowInfo.setOnClickListener(buttonsListener);
				// The raw time_from string is kept as the tag; a tap passes it to openStage as the
				// event day.
				viewRowInfo.setTag(c.getString(c.getColumnIndex("time_from")));

				auxCounter++;
			} while (c.moveToNext());
		} else {
			MyLog.e(LOG_TAG, "onCreateView: error retrieving data from database");
		}

		c.close();

		btnAddFav = (Button) v.findViewById(R.id.btnAdd);

		// Any count above zero shows the selected icon; when the query returned no rows,
		// isFavorite keeps its initial 0.
		changeFavoriteButtonState(isFavorite);

		btnAddFav.setOnClickListener(buttonsListener);

		// Runs after getArtistInfo so the URL fields are already filled.
		initSocialButtons(v);

		return v;
	}

	private void initSocialButtons(View v) {

		// Each button below is given the listener and tinted only when its URL is non-null and
		// non-empty; otherwise it is set to GONE.
		int tint = getResources().getColor(R.color.textHeader);

		if (null != home_url && !home_url.equals("")) {
			v.findViewById(R.id.btnHome).setOnClickListener(buttonsSocialListener);
			((ImageButton) v.findViewById(R.id.btnHome)).getDrawable().setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
		} else {
			v.findViewById(R.id.btnHome).setVisibility(View.GONE);
		}

		if (null != fb_url && !fb_url.equals("")) {
			v.findViewById(R.id.btnFb).setOnClickListener(buttonsSocialListener);
			Drawable icon = ((ImageButton) v.findViewById(R.id.btnFb)).getDrawable();
			// mutate() gives this button its own drawable state, so the color filter does not
			// spread to other users of the same resource drawable.
			icon = icon.mutate();
			icon.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
			((ImageButton) v.findViewById(R.id.btnFb)).setImageDrawable(icon);
		} else {
			v.findViewById(R.id.btnFb).setVisibility(View.GONE);
		}

		if (null != twitter_url && !twitter_url.equals("")) {
			v.findViewById(R.id.btnTwitter).setOnClickListener(buttonsSocialListener);
			Drawable icon = ((ImageButton) v.findViewById(R.id.btnTwitter)).getDrawable();
			icon = icon.mutate();
			icon.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
			((ImageButton) v.findViewById(R.id.btnTwitter)).setImageDrawable(icon);

			// The buzz button depends on the Twitter URL rather than a field of its own, and is
			// hidden together with the Twitter button.
			v.findViewById(R.id.btnBuzz).setOnClickListener(buttonsSocialListener);
			icon = ((ImageButton) v.findViewById(R.id.btnBuzz)).getDrawable();
			icon = icon.mutate();
			icon.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
			((ImageButton) v.findViewById(R.id.btnBuzz)).setImageDrawable(icon);
		} else {
			v.findViewById(R.id.btnTwitter).setVisibility(View.GONE);
			v.findViewById(R.id.btnBuzz).setVisibility(View.GONE);
		}

		if (null != you_tube_url && !you_tube_url.equals("")) {
			v.findViewById(R.id.btnYouTube).setOnClickListener(buttonsSocialListener);
			((ImageButton) v.findViewById(R.id.btnYouTube)).getDrawable().setColorFilter(tint,
					PorterDuff.Mode.SRC_ATOP);
		} else {
			v.findViewById(R.id.btnYouTube).setVisibility(View.GONE);
		}

		if (null != soundcloud_url && !soundcloud_url.equals("")) {
			v.findViewById(R.id.btnSoundcloud).setOnClickListener(buttonsSocialListener);
			((ImageButton) v.findViewById(R.id.btnSoundcloud)).getDrawable().setColorFilter(tint,
					PorterDuff.Mode.SRC_ATOP);
		} else {
			v.findViewById(R.id.btnSoundcloud).setVisibility(View.GONE);
		}

		if (null != spotify_url && !spotify_url.equals("")) {
			v.findViewById(R.id.btnSpotify).setOnClickListener(buttonsSocialListener);
			((ImageButton) v.findViewById(R.id.btnSpotify)).getDrawable().setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
		} else {
			v.findViewById(R.id.btnSpotify).setVisibility(View.GONE);
		}

		if (null != general_url && !general_url.equals("")) {
			v.findViewById(R.id.btnGeneral).setOnClickListener(buttonsSocialListener);
			((ImageButton) v.findViewById(R.id.btnGeneral)).getDrawable().setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
		} else {
			v.findViewById(R.id.btnGeneral).setVisibility(View.GONE);
		}
		
		// The row shows when one of its buttons shows.
		ViewGroup row = (ViewGroup) v.findViewById(R.id.llbuttons);
		// Starts as GONE and becomes VISIBLE on the first visible child, so a row whose children
		// are all hidden takes no space.
		int rowVisibility = View.GONE;
		for (int i = 0; i < row.getChildCount(); i++) {
			if (row.getChildAt(i).getVisibility() == View.VISIBLE) {
				rowVisibility = View.VISIBLE;
			}
		}
		row.setVisibility(rowVisibility);
	}

	/**
	 * Reads the artist row whose id_three equals positionLayerThree; only the first match is used,
	 * and when there is none only an error is logged.
	 */
	private void getArtistInfo() throws Exception {
		Cursor c = telrerelActivity.getContentResolver().query(ProgramTable.Artists.TABLE_URI, null,
				"id_three=?", new String[] { "" + positionLayerThree }, null);

		if (c.moveToFirst()) {

			artist_Name = c.getString(c.getColumnIndex("name_three"));
			tvArtistName.setText(artist_Name);

			fb_url = c.getString(c.getColumnIndex("facebook_user"));
			twitter_url = c.getString(c.getColumnIndex("twitter_user"));
			if (null != twitter_url && twitter_url.length() > 0) {
				// E.g. "host/#!/band" splits into "host", "#!" and "band", so twitter_user becomes
				// "band".
				MyLog.i(LOG_TAG, "getArtistInfo twitter url: " + twitter_url);
				String[] t = twitter_url.split("/");
				// split drops trailing empty strings, so "host/band/" still yields "band", while
				// "/" yields an empty array, which this check guards against.
				if (t.length > 0) {
					twitter_user = t[t.length - 1];
				}
				// Strips the hashbang, turning "host/#!/band" into "host/band"; twitter_user was
				// taken before this and is unaffected.
				twitter_url = twitter_url.replace("#!/", "");
			}

			home_url = c.getString(c.getColumnIndex("webpage"));
			you_tube_url = c.getString(c.getColumnIndex("you_tube_channel"));
			soundcloud_url = c.getString(c.getColumnIndex("soundcloud"));
			spotify_url = c.getString(c.getColumnIndex("spotify"));
			general_url = c.getString(c.getColumnIndex("general"));

			tvArtistContent.setText(c.getString(c.getColumnIndex("Description")));

			// Turns web addresses, e-mail addresses, phone numbers and map addresses in the
			// description into tappable links.
			Linkify.addLinks(tvArtistContent, Linkify.ALL);

			imgName = c.getString(c.getColumnIndex("picture"));
		} else {
			MyLog.e(LOG_TAG, "getArtistInfo(): error retrieving the data from database");
		}

		c.close();
	}

	/**
	 * A null bitmap falls back to the app logo, so a missing picture still shows an image.
	 */
	private void setImage(String imgPath, View v) {
		Bitmap d = FileManager.loadImage(imgPath, getActivity());
		if (d == null) {
			imgArtist.setImageDrawable(getResources().getDrawable(R.drawable.logo));
		} else {
			imgArtist.setImageBitmap(d);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflator) {
		inflator.inflate(R.menu.menu_share, menu);
		// Tints the share icon with the default text color.
		menu.findItem(R.id.share).getIcon()
				.setColorFilter(getResources().getColor(R.color.textDefault), PorterDuff.Mode.SRC_ATOP);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Built before the switch for every item; the format arguments are, in order, twitter_url,
		// artist_Name and home_url.
		String shareContent = String.format(getString(R.string.shareTextArtist), twitter_url, artist_Name, home_url);

		switch (item.getItemId()) {
		case R.id.menu_share_facebook: {
			String facebookContent = home_url;
			// TextUtils.isEmpty treats both null and "" as missing, so either case shares the
			// event's web page instead.
			if (TextUtils.isEmpty(facebookContent)) {
				facebookContent = TelreRelActivity.event.social.web_page; // fall back
			}
			ShareUtils.shareViaFacebook(telrerelActivity, facebookContent);
			break;
		}
		case R.id.menu_share_twitter:
			ShareUtils.shareViaTwitter(telrerelActivity, shareContent);
			break;
		case R.id.menu_share_mail:
			ShareUtils.shareViaMail(telrerelActivity, "subject", shareContent);
			break;
		}
		// Returns false for every item, including the ones handled above.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		getSherlockActivity().getSupportActionBar().setTitle(R.string.artistTitle);
		// Enables the share menu that onCreateOptionsMenu fills.
		setHasOptionsMenu(true);
	}

	/**
	 * With exactly one performance, toggles its flag directly. Any other count, zero included,
	 * builds a dialog with one checkbox row per performance.
	 */
	private void addToFavorites() {

		Cursor cursor = executeQuery();

		int rowsCount = cursor.getCount();
		int value = 0;

		if (rowsCount == 1) { // Event occurs only once
			cursor.moveToFirst();

			int id = cursor.getInt(cursor.getColumnIndex("_id"));
			// A flag of 0 means not a favorite, so the click adds it and shows a toast naming the
			// artist; otherwise it writes 0 and shows nothing.
			if (cursor.getInt(cursor.getColumnIndex("isfavorite")) == 0) {
				value = 1;
				updateFavorites(value, id); // add: isFavorite == 1
				changeFavoriteButtonState(value);

				// The cursor is closed and reopened after the write; the close at the end of the
				// method closes the new one.
				cursor.close();
				cursor = executeQuery();

				CharSequence text = String.format(getResources().getString(R.string.addArtistNotification), artist_Name);
				Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_LONG);
				toast.show();
			} else {
				updateFavorites(value, id); // remove: isFavorite == 0
				changeFavoriteButtonState(value);

				cursor.close();
				cursor = executeQuery();
			}

		} else {
			// Recreated on each opening, so the OK handler only sees ids checked during this
			// dialog.
			hslistfavorits = new HashSet<Integer>(rowsCount);

			favoritesDialog = new Dialog(getActivity());

			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View layout = inflater.inflate(R.layout.program_artist_add_popup, cont, false);

			TextView tvArtistName = (TextView) layout.findViewById(R.id.artistName);

			LinearLayout lvArtistInfoPopup = (LinearLayout) layout.findViewById(R.id.artistTimeListPopup);

			cursor.moveToFirst();

			// The artist's own name: every row would carry it as name_three, but an artist without
			// performances has no row.
			tvArtistName.setText(artist_Name);

			while (!cursor.isAfterLast()) {
				viewRowInfo = inflater.inflate(R.layout.program_artist_popup_row, cont, false);

				// Place
				textPlace = ((TextView) viewRowInfo.findViewById(R.id.tvPlace));
				textPlace.setText(cursor.getString((cursor.getColumnIndex("name_two"))));

				textTime = ((TextView) viewRowInfo.findViewById(R.id.tvTime));
				textTime.setText(getFromToTime(cursor));

				lvArtistInfoPopup.addView(viewRowInfo);

				// Here isFavorite holds this row's 0/1 flag, overwriting the count stored in
				// onCreateView.
				isFavorite = cursor.getInt(cursor.getColumnIndex("isfavorite"));

				favorite = (CheckBox) viewRowInfo.findViewById(R.id.star);
				favorite.setTag(cursor.getInt(cursor.getColumnIndex("_id")));

				// The initial check state is set before the listener is attached, so filling the
				// dialog writes nothing to the table.
				if (isFavorite == 0) {
					favorite.setChecked(false);
				} else {
					favorite.setChecked(true);
				}

				Drawable checkBox = getResources().getDrawable(R.drawable.checkbox_artist_popup);
				checkBox.setColorFilter(getResources().getColor(R.color.textDefault), PorterDuff.Mode.SRC_ATOP);
				favorite.setButtonDrawable(checkBox);

				favorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// The tag is the relation row _id set above.
						int id = (Integer) buttonView.getTag();

						int value;
						if (isChecked) {
							value = 1;
							hslistfavorits.add(id);
						} else {
							value = 0;
							// Unchecking an id checked earlier in this dialog drops it from the
							// set; unchecking a row that was already a favorite before the dialog
							// opened only writes 0.
							if (!hslistfavorits.isEmpty() && hslistfavorits.contains(id)) {
								hslistfavorits.remove(id);
							}
						}

						// Every toggle is written immediately; the OK button saves nothing
						// further.
						updateFavorites(value, id);
					}
				});

				cursor.moveToNext();
			}

			// Caps the scroll area at four rows, e.g. 6 rows of 60 px give a 240 px area;
			// viewRowInfo is the last popup row at this point.
			if (rowsCount > LISTSHOWROWS) {
				ScrollView scroll = (ScrollView) layout.findViewById(R.id.artistlistSV);
				scroll.getLayoutParams().height = viewRowInfo.getLayoutParams().height * LISTSHOWROWS;
			}

			// Must come before setContentView, as Dialog.requestWindowFeature requires.
			favoritesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			Button btnOk = (Button) layout.findViewById(R.id.btnok);
			btnOk.setOnClickListener(buttonsListener);

			favoritesDialog.setContentView(layout);
			favoritesDialog.show();
		}

		cursor.close();
	}

	/**
	 * Formats the current cursor row as day name then start and end, each hour and minute padded
	 * by df, e.g. "Saturday 21:00 - 22:30"; the cursor must be on a valid row.
	 */
	private String getFromToTime(Cursor c) {
		Calendar calendar = Calendar.getInstance();

		Date date = DateTools.stringToDate(c.getString(c.getColumnIndex("time_from")));
		calendar.setTime(date);

		String fromToTime = c.getString(c.getColumnIndex("name_one")) + " "
				+ df.format(calendar.get(Calendar.HOUR_OF_DAY)) + ":"
				+ df.format(calendar.get(Calendar.MINUTE));

		date = DateTools.stringToDate(c.getString(c.getColumnIndex("time_to")));
		calendar.setTime(date);

		fromToTime += " - " + df.format(calendar.get(Calendar.HOUR_OF_DAY)) + ":"
				+ df.format(calendar.get(Calendar.MINUTE));

		return fromToTime;
	}

	// Query all events of this artist
	private Cursor executeQuery() {
		// Columns to be returned
		String[] select = new String[] { "relationbetweenlayers._id", "layerone.name_one",
				"layertwo.name_two", "layerthree.name_three",
				"time_from", "isfavorite", "time_to" };

		// executeQuery returns an open cursor over the event view, one row per performance with
		// relation _id, day, place, artist name, times and favorite flag; every caller closes it.
		String where = "relationbetweenlayers.id_three=?";
		String[] args = { String.valueOf(positionLayerThree) };

		return telrerelActivity.getContentResolver().query(ProgramTable.GetEventInfo.TABLE_URI, select, where, args, null);
	}

	/**
	 * Counts rows whose isfavorite is non-zero, e.g. flags 1, 0, 1 give 2; an empty cursor gives
	 * 0.
	 */
	private int hasFavorites() {
		Cursor c = executeQuery();
		int iTmpFav = 0;

		if (c.getCount() != 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				if (c.getInt(c.getColumnIndex("isfavorite")) != 0) {
					iTmpFav++;
				}
				c.moveToNext();
			}
		}

		c.close();

		return iTmpFav;
	}

	/**
	 * Only flag > 0 matters, so any positive count shows the selected drawable; in both branches
	 * the color filter goes on the newly set background.
	 */
	private void changeFavoriteButtonState(int flag) {
		if (flag > 0) { // If is favorites
			btnAddFav.setBackgroundResource(R.drawable.action_myprogram_s);
			btnAddFav.getBackground().setColorFilter(getResources().getColor(R.color.textDefault),
					PorterDuff.Mode.SRC_ATOP);
		} else { // Is NO favorites
			btnAddFav.setBackgroundResource(R.drawable.action_myprogram_ns);
			btnAddFav.getBackground().setColorFilter(getResources().getColor(R.color.textDefault),
					PorterDuff.Mode.SRC_ATOP);
		}
	}

	/**
	 * Writes isfavorite for relation row id, reads that event back to build the reminder text,
	 * then recolors the button from a fresh count.
	 */
	private void updateFavorites(int value, int id) { 

		ContentValues values = new ContentValues();
		values.put("isfavorite", value);

		telrerelActivity.getContentResolver().update(ProgramTable.RelationBetweenLayers.TABLE_URI, values,
				"_id=?", new String[] { String.valueOf(id) }); 
		
		// Read after the update; only the names, artist id and start time are used.
		Cursor c = telrerelActivity.getContentResolver().query(ProgramTable.GetEventInfo.TABLE_URI, null, "_id=?",
				new String[] { String.valueOf(id) }, null);
		
		if(c.moveToFirst()){
			String text = getString( R.string.myprogramNotifMessage, 
					 c.getString(c.getColumnIndex("name_three")),
					 c.getString(c.getColumnIndex("name_two")));

			Bundle b = new Bundle();

			// The artist id goes into the bundle and is also passed separately, where it serves as
			// the reminder's request code.
			int artist_id = c.getInt(c.getColumnIndex("id_three"));
			b.putInt("artist_id", artist_id);

			b.putString("msg", text);

			String str = c.getString(c.getColumnIndex("time_from"));
			Date d = DateTools.stringToDate(str);
			Calendar time = Calendar.getInstance();
			time.setTime(d);

			// A value of 1 hands the context, bundle, start time and artist id to a new
			// ReminderReceiver; any other value cancels through removeReminder.
			if (value == 1) {
				MyLog.i(LOG_TAG, "updateFavorites() add reminder for artist " + artist_Name + " id " + artist_id);
				MyLog.e(LOG_TAG, "Adding reminder for artist_id = " + artist_id);
				new ReminderReceiver(getActivity(), b, time, artist_id);
			} else {
				MyLog.i(LOG_TAG, "updateFavorites() remove reminder for artist " + artist_Name + " id " + artist_id);
				removeReminder(b, artist_id);
			}
		}

		c.close();
		
		// Runs even when the event row was not found, so the button follows the current favorite
		// count.
		changeFavoriteButtonState(hasFavorites());
	}

	/**
	 * Rebuilds a broadcast PendingIntent with artist_id as request code and asks AlarmManager to
	 * cancel it. Intent matching ignores extras, so the request code and target class decide which
	 * alarm is cancelled; a failure is only logged.
	 */
	private void removeReminder(Bundle b, int artist_id) {
		AlarmManager alarmMgr = (AlarmManager) telrerelActivity.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(telrerelActivity, ReminderReceiver.class);
		intent.putExtra("MyReminderBundle", b);
		// The bundle goes in twice: nested under MyReminderBundle and copied as individual extras.
		intent.putExtras(b);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(telrerelActivity, artist_id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		try {
			alarmMgr.cancel(pendingIntent);
		} catch (Exception e) {
			MyLog.e(LOG_TAG, "updateFavorites alarm not cancelled");
			e.printStackTrace();
		}
	}

	protected View.OnClickListener buttonsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The dialog's changes are already saved; OK recounts favorites for the button and
			// shows the toast only if a box was checked during this dialog.
			case R.id.btnok: {
				favoritesDialog.dismiss();

				if (hslistfavorits.isEmpty()) {
					Cursor c = executeQuery();

					isFavorite = hasFavorites();

					changeFavoriteButtonState(isFavorite);

					c.close();

				} else {
					Cursor c = executeQuery();

					isFavorite = hasFavorites();

					changeFavoriteButtonState(isFavorite);

					CharSequence text = getResources().getString(R.string.addArtistNotification, artist_Name);
					Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();

					c.close();
				}
				break;
			}
			case R.id.btnAdd: {
				addToFavorites();
				break;
			}
			// List rows from onCreateView; the place text and the raw start string tagged on the
			// row open the stage view.
			case R.id.artistRow: {
				TextView stage = (TextView) v.findViewById(R.id.artistRowPlaceText);
				openStage(stage.getText().toString(), v.getTag().toString());
				break;
			}
			}
		}

	};

	protected View.OnClickListener buttonsSocialListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// A fresh link fragment and bundle are made on every click but are used only by the
			// URL branches.
			Program_Artist_Info_Link linkFragment = new Program_Artist_Info_Link();
			Bundle linkArgs = new Bundle();

			switch (v.getId()) {

			case R.id.btnHome:
				// URL branches check connectivity first and show the no-connection message instead
				// of opening anything.
				if (null != home_url && home_url.length() > 0) {
					if (Functions.isInternetConnectionAvailable(telrerelActivity)) {
						linkArgs.putString("link_url", home_url);
						linkFragment.setArguments(linkArgs);
						telrerelActivity.startMainFragment(linkFragment, "more_artist_info_links");
					} else {
						handleErrorMessage(Constants.WS_RESULT_NO_CONNECTION);
					}
				}

				break;

			case R.id.btnFb:
				if (null != fb_url && fb_url.length() > 0) {
					if (Functions.isInternetConnectionAvailable(telrerelActivity)) {
						linkArgs.putString("link_url", fb_url);
						linkFragment.setArguments(linkArgs);
						telrerelActivity.startMainFragment(linkFragment, "more_artist_info_links");
					} else {
						handleErrorMessage(Constants.WS_RESULT_NO_CONNECTION);
					}
				}
				break;

			case R.id.btnTwitter:
				if (null != twitter_url && twitter_url.length() > 0) {
					if (Functions.isInternetConnectionAvailable(telrerelActivity)) {
						linkArgs.putString("link_url", twitter_url);
						linkFragment.setArguments(linkArgs);
						telrerelActivity.startMainFragment(linkFragment, "more_artist_info_links");
					} else {
						handleErrorMessage(Constants.WS_RESULT_NO_CONNECTION);
					}
				}
				break;

			case R.id.btnYouTube:
				if (null != you_tube_url && you_tube_url.length() > 0) {
					if (Functions.isInternetConnectionAvailable(telrerelActivity)) {
						linkArgs.putString("link_url", you_tube_url);
						linkFragment.setArguments(linkArgs);
						telrerelActivity.startMainFragment(linkFragment, "more_artist_info_links");
					} else {
						handleErrorMessage(Constants.WS_RESULT_NO_CONNECTION);
					}
				}

				break;

			// Opens the feed without a connectivity check, passing the artist name and the Twitter
			// user extracted in getArtistInfo.
			case R.id.btnBuzz: {
				Program_Artist_Buzz f = new Program_Artist_Buzz();
				Bundle b = new Bundle();
				b.putString("artist_buzz", artist_Name);
				b.putString(TWITTER_USER, twitter_user);
				f.setArguments(b);
				telrerelActivity.startMainFragment(f, "artist_buzz");
			}
				break;

			case R.id.btnSoundcloud:
				if (null != soundcloud_url && soundcloud_url.length() > 0) {
					if (Functions.isInternetConnectionAvailable(telrerelActivity)) {
						linkArgs.putString("link_url", soundcloud_url);
						linkFragment.setArguments(linkArgs);
						telrerelActivity.startMainFragment(linkFragment, "more_artist_info_links");
					} else {
						handleErrorMessage(Constants.WS_RESULT_NO_CONNECTION);
					}
				}
				break;

			case R.id.btnSpotify:

				if (null != spotify_url && spotify_url.length() > 0) {
					if (Functions.isInternetConnectionAvailable(telrerelActivity)) {
						Intent launcher = null;
						try {
							// Tries the spotify: URI scheme with the stored value as the track id;
							// when no app handles it, ActivityNotFoundException falls back to the
							// in-app link view with the raw value.
							String uri = "spotify:track:" + spotify_url;
							launcher = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
							startActivity(launcher);

						} catch (ActivityNotFoundException e) {
							e.printStackTrace();

							linkArgs.putString("link_url", spotify_url);
							linkFragment.setArguments(linkArgs);
							telrerelActivity.startMainFragment(linkFragment, "more_artist_info_links");
						}

					} else {
						handleErrorMessage(Constants.WS_RESULT_NO_CONNECTION);
					}
				}
				break;

			case R.id.btnGeneral:
				if (null != general_url && general_url.length() > 0) {
					if (Functions.isInternetConnectionAvailable(telrerelActivity)) {
						linkArgs.putString("link_url", general_url);
						linkFragment.setArguments(linkArgs);
						telrerelActivity.startMainFragment(linkFragment, "more_artist_info_links");
					} else {
						handleErrorMessage(Constants.WS_RESULT_NO_CONNECTION);
					}
				}
				break;

			}

		}
	};

	/**
	 * Opens Program_Stages with the stage name and the raw time_from string as eventDay, under the
	 * fragment tag "stages".
	 */
	private void openStage(String nameStage, String dateTime) {
		Bundle args = new Bundle();
		args.putString("stagesName", nameStage);
		args.putString("eventDay", dateTime);
		Program_Stages fragment = new Program_Stages();
		fragment.setArguments(args);
		telrerelActivity.startMainFragment(fragment, "stages");
	}

}
