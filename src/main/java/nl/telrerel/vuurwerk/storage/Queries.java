/*
 * Builds the app's reads against its content provider for events, tickets and the festival
 * program, returning either a ready Cursor or a CursorLoader. Cursors from managedQuery have their
 * lifecycle handed to the Activity. getEvent uses the ContentResolver directly, so its caller must
 * close the result, while getClosestDay closes its own cursors. Loader-returning methods only
 * describe a query, which runs once a LoaderManager starts the loader. Most program queries go
 * through ProgramTable.GetEventInfo, whose projections name columns of relationbetweenlayers,
 * layerone and layertwo.
 */
package nl.telrerel.vuurwerk.storage;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;

import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.storage.tables.EventsTable;
import nl.telrerel.vuurwerk.storage.tables.ProgramTable;
import nl.telrerel.vuurwerk.storage.tables.TicketsTable;

public class Queries {
	
	private static final String LOG_TAG = "Queries";

	static public Cursor getEventInfo(final TelreRelActivity activity) {
		// Reads the id from the static TelreRelActivity.event, so that field must be set before
		// this is called; the id is bound as a selection argument rather than pasted into the
		// condition.
		final Cursor eventData = activity.managedQuery(EventsTable.TABLE_URI, new String[] { "_id", "title", "start", "location", "has_map" }, "_id = ?", new String[] { TelreRelActivity.event.eventID }, null);
		return eventData;
	}

	static public Cursor getEvent(final TelreRelActivity activity, final String event_id) {
		// Unlike getEventInfo, this cursor is not managed by the activity, so the caller must
		// close it.
		final Cursor eventData = activity.getContentResolver().query(EventsTable.TABLE_URI, new String[] { "_id", "title", "start", "end" }, "_id = ?", new String[] { event_id }, null);
		return eventData;
	}

	static public Cursor getAvailableTickets(final TelreRelActivity activity) {
		final Cursor ticketData;
		ticketData = activity.managedQuery(
				TicketsTable.Products.TABLE_URI,
				new String[] {"_id", "id_telrerel", "name", "subtitle", "amount", "max_amt", "min_amt"}, 
				null,
				null,
				"name ASC");
		return ticketData;
	}
	
	/**
	 * Picks a day id near currentDate. It first takes the earliest entry starting on or after that
	 * date, then falls back to the latest entry starting on or before it, and finally to 1.
	 * Example: with entries on days 1 and 2 and currentDate after both, the first query is empty
	 * and the fallback returns day 2.
	 */
	public static int getClosestDay(TelreRelActivity activity, String currentDate) {
		int closestDay;
		
		String[] columns = new String [] {"DISTINCT relationbetweenlayers.id_one", "relationbetweenlayers.time_from"};
		String whereClause = "julianday(time_from)>=julianday(?)";
		String[] whereArgs = new String[] {currentDate};
		// LIMIT 1 rides along in the sort order argument, so only the first row by time_from comes
		// back; julianday turns both sides into day numbers so they compare as dates rather than
		// as text.
		Cursor closestDayCursor = activity.getContentResolver().query(ProgramTable.GetEventInfo.TABLE_URI, columns, 
								 whereClause, whereArgs, "time_from LIMIT 1");
		if(closestDayCursor.moveToFirst()){
			closestDay = closestDayCursor.getInt(closestDayCursor.getColumnIndex("id_one"));
		} else {
			// Current date is after last day.
			whereClause = "julianday(time_from)<=julianday(?)";
			// The first cursor is closed before the variable is reassigned; the fallback reuses
			// whereArgs and sorts descending to get the latest earlier entry.
			closestDayCursor.close();
			closestDayCursor = activity.getContentResolver().query(ProgramTable.GetEventInfo.TABLE_URI, columns, 
					 whereClause, whereArgs, "time_from DESC LIMIT 1");
			if(closestDayCursor.moveToFirst()) {
				closestDay = closestDayCursor.getInt(closestDayCursor.getColumnIndex("id_one"));
			} else {
				// Default day if no day is found at all
				MyLog.e(LOG_TAG, "getClosestDay no day found, returning 1 ");
				closestDay = 1;
			}
		}
		// Each path reaches here with exactly one open cursor, the one this variable holds.
		closestDayCursor.close();
		return closestDay;
	}
	
	static public Cursor getDays(final TelreRelActivity activity) {
		final Cursor dayData = activity.managedQuery(
				ProgramTable.Days.TABLE_URI, 
				new String[] {"id_one", "name_one"},
				null,
				null, "id_one");
		
		return dayData;
	}
	
	/**
	 * The ") AND (" fragment only forms a valid condition if the selection is wrapped in
	 * parentheses where it is applied. With favorites on and day 3, the text "isfavorite = 1) AND
	 * (id_one = 3" then reads as (isfavorite = 1) AND (id_one = 3).
	 */
	static public CursorLoader getPerformancesInfo(final TelreRelActivity activity, final boolean filterOnFavorites, final boolean singleDay, final int daySelected) {
		
		String filterSelected;
		if(filterOnFavorites){
			filterSelected = "isfavorite = 1";
			filterSelected += ") AND (id_one = " + daySelected;
		} else {
			filterSelected = "id_one = " + daySelected;
		}

		// A null projection requests every column.
		CursorLoader performanceData = new CursorLoader(activity, ProgramTable.GetEventInfo.TABLE_URI, 
				null,
				filterSelected,
				null,
				"name_two");

		return performanceData;
		
	}
	
	/**
	 * Uses the same day and favorites filter as getPerformancesInfo; the ascending sort plus LIMIT
	 * 1 leaves only the earliest time_from.
	 */
	static public CursorLoader getDayStartTime(final Context context, final boolean filterOnFavorites, final int selectedDay) {
		String filterSelected;
		if(filterOnFavorites){
			filterSelected = "isfavorite = 1";
			filterSelected += ") AND (id_one = " + selectedDay;
		} else {
			filterSelected = "id_one = " + selectedDay;
		}

		CursorLoader daydata = new CursorLoader(context, ProgramTable.RelationBetweenLayers.TABLE_URI,
				new String[] {"time_from"},
				filterSelected,
				null,
				"time_from ASC LIMIT 1");

		return daydata;

	}
	
	/**
	 * Sorting by time_from descending with LIMIT 1 yields the time_to of the entry that starts
	 * last on the day.
	 */
	static public CursorLoader getDayEndTime(final Context context, final boolean filterOnFavorites, final int selectedDay) {
		String filterSelected;
		if(filterOnFavorites){
			filterSelected = "isfavorite = 1";
			filterSelected += ") AND (id_one = " + selectedDay;
		} else {
			filterSelected = "id_one = " + selectedDay;
		}

		CursorLoader daydata = new CursorLoader(context, ProgramTable.RelationBetweenLayers.TABLE_URI,
				new String[] {"time_to"},
				filterSelected,
				null,
				"time_from DESC LIMIT 1");

		return daydata;

	}
	
	static public CursorLoader getDaysCursor(final TelreRelActivity activity) {
		MyLog.e(LOG_TAG,"getDaysCursor");
		CursorLoader daysCursor = new CursorLoader(activity, ProgramTable.Days.TABLE_URI, 
				new String[] {"id_one", "name_one"},
				null, null, "id_one");
		
		return daysCursor;
	}
	
	/**
	 * Unlike getClosestDay, this applies no LIMIT, so the loader delivers every distinct row on or
	 * after currentDate, earliest first.
	 */
	static public CursorLoader getClosestDayCursor(final TelreRelActivity activity, String currentDate) {
		String selection;
		String[] selArgs;
		MyLog.i(LOG_TAG, "----- getClosestDayCursor() -----");
		CursorLoader closestDay = null;
		String[] distinctSelection = new String [] {"DISTINCT layerone.name_one", 
													"relationbetweenlayers.id_one",
													"relationbetweenlayers.time_from"};
		
		selection = "julianday(time_from)>=julianday(?)";
		selArgs = new String [] {currentDate};
		
		MyLog.d(LOG_TAG, "-- where = " + selection);
		MyLog.d(LOG_TAG, "-- args = " + selArgs[0]);
		
		closestDay = new CursorLoader(activity, ProgramTable.GetEventInfo.TABLE_URI, 
				distinctSelection,
				selection, 
				selArgs,
				"time_from");
		return closestDay;
	}
	
	static public CursorLoader getStageDayCursor(final TelreRelActivity activity, String stageName) {
		String selection;
		String[] selArgs;
		MyLog.i(LOG_TAG, "----- getStageDayCursor() -----");
		CursorLoader stageDay = null;
		String[] distinctSelection = new String [] {"DISTINCT relationbetweenlayers.id_one",
													"relationbetweenlayers.time_from"};
		MyLog.d(LOG_TAG, "DISTINCT selection: relationbetweenlayers.id_one");
		
		// LIKE treats % and _ inside stageName as wildcards; without them it matches the whole
		// name, ignoring ASCII letter case.
		selection = "name_two LIKE ?";
		selArgs = new String [] {stageName};
		
		MyLog.d(LOG_TAG, "-- where = " + selection);
		MyLog.d(LOG_TAG, "-- args = " + selArgs[0]);
		
		stageDay = new CursorLoader(activity, ProgramTable.GetEventInfo.TABLE_URI, 
				distinctSelection,
				selection, selArgs,
				"name_two");
		return stageDay;
	}
	
	/**
	 * The caller supplies the whole condition under "wherecondition" and its bound values under
	 * "values"; the log line reads values[0], so that array must hold at least one element.
	 */
	static public CursorLoader getStagesForDayCursor(final TelreRelActivity activity, Bundle args) {
		String selection;
		String[] selArgs;
		String sortOrder;
		MyLog.i(LOG_TAG, "----- getStagesPositionCursor() -----");
		CursorLoader stagePositionCursor = null;
		String[] distinctSelection = new String [] {"DISTINCT relationbetweenlayers.id_two",
													"relationbetweenlayers.id_one",
													"layertwo.name_two"};
		
		selection = args.getString("wherecondition");
		selArgs = args.getStringArray("values");
		sortOrder = "name_two";
		
		MyLog.d(LOG_TAG, "-- where = " + selection);
		MyLog.d(LOG_TAG, "-- args = " + selArgs[0]);
		
		stagePositionCursor = new CursorLoader(activity, ProgramTable.GetEventInfo.TABLE_URI, 
				distinctSelection, 
				selection,
				selArgs,
				sortOrder);
		return stagePositionCursor;
	}
	
	static public CursorLoader getStagesIdPositionCursor(final TelreRelActivity activity, Bundle args) {
		String selection;
		String[] selArgs;
		String sortOrder;
		MyLog.i(LOG_TAG, "----- getStagesIdPositionCursor() -----");
		CursorLoader stagePositionCursor = null;
		String[] distinctSelection = new String [] {"DISTINCT relationbetweenlayers.id_two",
													"layertwo.name_two"};
		
		selection = "relationbetweenlayers.id_one=? ";
		// Bundle.getInt gives 0 when "dayId" is absent, which queries day 0; the int is turned
		// into text because selection arguments are strings.
		selArgs = new String [] {String.valueOf(args.getInt("dayId"))};
		sortOrder = "name_two";
		
		MyLog.d(LOG_TAG, "-- where = " + selection);
		MyLog.d(LOG_TAG, "-- args = " + selArgs[0]);
		
		stagePositionCursor = new CursorLoader(activity, ProgramTable.GetEventInfo.TABLE_URI, 
				distinctSelection, selection, selArgs,
				sortOrder);
		return stagePositionCursor;
	}
	
	static public CursorLoader getPerformancesForStageOnDay(final TelreRelActivity activity, String day_id, String stage_id){
		CursorLoader performancesForStageOnDay;
		String performanceSelection = "relationbetweenlayers.id_one=? AND relationbetweenlayers.id_two=?";
		String[] performanceSelArgs = new String [] {day_id, stage_id};
		performancesForStageOnDay = new CursorLoader(activity, ProgramTable.GetEventInfo.TABLE_URI, 
				null, performanceSelection, performanceSelArgs, null);
		return performancesForStageOnDay;
	}
	
	public static CursorLoader getStagesForDay(TelreRelActivity activity, int day_id) {
		CursorLoader stagesForDay;
		String[] distinctSelection = new String [] {"DISTINCT layertwo.name_two"};
		String selection = "relationbetweenlayers.id_one=?";
		String[] selArgs = new String [] {String.valueOf(day_id)};
		stagesForDay = new CursorLoader(activity, ProgramTable.GetEventInfo.TABLE_URI, 
				distinctSelection, selection, selArgs, null);
		return stagesForDay;
	}
	
	static public Cursor getArtistList(final TelreRelActivity activity) {
		// The _id alias is needed because Android's CursorAdapter requires a column of that name;
		// COLLATE NOCASE sorts names regardless of letter case.
		final Cursor artistCursor = activity.managedQuery(ProgramTable.Artists.TABLE_URI, 
				new String [] {"id_three AS _id" , 
					"name_three"},
				null, 
				null, 
				"name_three COLLATE NOCASE ASC");
		
		return artistCursor;
	}

}
