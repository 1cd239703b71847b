/*
 * Moves the bundled event data from the app's assets into the database in stages. copyJson copies
 * five JSON files from the assets into internal storage. loadJsonFromInternalMemory parses those
 * files into static fields of TelreRelActivity and registers the sponsors. The two insert methods
 * then rebuild database tables through a ContentResolver from the eventArray, program and event
 * fields that the loader fills. insertDataOnProgramDatabase keeps favourite flags across a rebuild
 * by reading them through getFavorites before it deletes the tables, and uses isPresent so that
 * each stage and artist name gets a single row.
 */
package nl.telrerel.vuurwerk.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.data.Event;
import nl.telrerel.vuurwerk.data.EventArray;
import nl.telrerel.vuurwerk.data.Info_list;
import nl.telrerel.vuurwerk.data.MapJson;
import nl.telrerel.vuurwerk.data.ProgramJson;
import nl.telrerel.vuurwerk.data.SponsorItem;
import nl.telrerel.vuurwerk.storage.tables.EventsTable;
import nl.telrerel.vuurwerk.storage.tables.ProgramTable;
import nl.telrerel.vuurwerk.util.DateTools;
import nl.telrerel.vuurwerk.util.Functions;

/**
 * Class manages adding, updating and deleting content form and to database.
 */
public class ContentManager {

    private static final String LOG_TAG = "ContentManager";

    /**
     * Copy basic JSON's internal app memory. Helpful for first startup
     *
     * @param ctx application context
     */
    public static void copyJson(final Context ctx) throws IOException {

        MyLog.i(LOG_TAG, "Splash copying files to " + ctx.getFilesDir());

        // Each asset lands at the root of the internal files directory under the same name that
        // loadJsonFromInternalMemory reads back. If an asset is missing, open throws IOException
        // and the copies after it are not made.
        FileManager.copyFile(ctx.getAssets().open("events.json"), new File(ctx.getFilesDir() + "/events.json"));
        FileManager.copyFile(ctx.getAssets().open("program.json"), new File(ctx.getFilesDir() + "/program.json"));
        FileManager.copyFile(ctx.getAssets().open("map.json"), new File(ctx.getFilesDir() + "/map.json"));
        FileManager.copyFile(ctx.getAssets().open("event.json"), new File(ctx.getFilesDir() + "/event.json"));
        FileManager.copyFile(ctx.getAssets().open("info.json"), new File(ctx.getFilesDir() + "/info.json"));

    }

    /**
     * Method load JSON's from internal memory into classes
     *
     * @param ctx application context
     * @throws com.google.gson.JsonSyntaxException
     */
    public static void loadJsonFromInternalMemory(final Context ctx) throws JsonSyntaxException {
        MyLog.i(LOG_TAG, "----- loadJsonFromInternalMemory() -----");


        // Each parse stores its result in a static field of TelreRelActivity, with the class
        // argument choosing the type that is built from that file's JSON.
        TelreRelActivity.program = Functions.parseDataJSON(
                ctx, LOG_TAG,
                FileManager.loadJSON("program.json", ctx),
                ProgramJson.class);

        TelreRelActivity.map = Functions.parseDataJSON(
                ctx, LOG_TAG,
                FileManager.loadJSON("map.json", ctx),
                MapJson.class);

        TelreRelActivity.event = Functions.parseDataJSON(
                ctx, LOG_TAG,
                FileManager.loadJSON("event.json", ctx),
                Event.class);

        TelreRelActivity.info = Functions.parseDataJSON(
                ctx, LOG_TAG,
                FileManager.loadJSON("info.json", ctx),
                Info_list.class);

        TelreRelActivity.eventArray = Functions.parseDataJSON(
                ctx, LOG_TAG,
                FileManager.loadJSON("events.json", ctx),
                EventArray.class);

        // This loop reads event and info, which are parsed above, so it must stay after both
        // parses. Each sponsor from event.json is logged and then handed to info one at a time.
        MyLog.d(LOG_TAG, "Adding [" + TelreRelActivity.event.sponsors.size()
                + "] sponsor items..");
        for (SponsorItem sponsor : TelreRelActivity.event.sponsors) {
            sponsor.debugLog();
            TelreRelActivity.info.addSponsorsReal(ctx, sponsor);
        }
    }

    /**
     * Method insert all events from internal memory to databases.
     *
     * @param cr Content resolver
     */
    public static void insertEventsInDatabase(ContentResolver cr) {


        MyLog.i(LOG_TAG, "----- insertEventsInDatabase() -----");

        // size is read once and fixes the array length, so the loop fills every slot before
        // bulkInsert runs.
        int size = TelreRelActivity.eventArray.events.size();

        MyLog.d(LOG_TAG, "events.size(): " + TelreRelActivity.eventArray.events.size());

        // All existing event rows are deleted first, so after the bulk insert the table holds only
        // the events from events.json instead of a merge with older rows.
        cr.delete(EventsTable.TABLE_URI, null, null);

        ContentValues[] cv = new ContentValues[size];

        int i;

        for (i = 0; i < size; i++) {

            MyLog.v(LOG_TAG, "adding ID #[" + i + "]");
            cv[i] = new ContentValues();

            // _id takes the event's own ID instead of a generated one. The other four columns copy
            // the event fields one to one.
            cv[i].put("_id", TelreRelActivity.eventArray.events.get(i).eventID);
            cv[i].put("start", TelreRelActivity.eventArray.events.get(i).start_date);
            cv[i].put("end", TelreRelActivity.eventArray.events.get(i).end_date);
            cv[i].put("title", TelreRelActivity.eventArray.events.get(i).name);
            cv[i].put("has_map", TelreRelActivity.eventArray.events.get(i).has_map);
        }

        // The whole array goes in with one call. With zero events the array is empty, and the
        // table stays empty after the delete.
        cr.bulkInsert(EventsTable.TABLE_URI, cv);
    }

    /**
     * Method insert all program data info databases
     *
     * @param cr Content resolver
     */
    public static void insertDataOnProgramDatabase(ContentResolver cr) {

        MyLog.i(LOG_TAG, "insertDataOnProgramDatabase update DB");

        // One ContentValues is reused for every insert, so each use starts with clear() to keep
        // columns from the previous row out of the next insert.
        ContentValues cv = new ContentValues();
        // A name's index in these lists, plus one, is what the relation rows store as id_two
        // (stages) and id_three (artists).
        ArrayList<String> layerThreeNames = new ArrayList<String>();
        ArrayList<String> layerTwoNames = new ArrayList<String>();
        // Favourites must be read before the deletes below, because those deletes remove the
        // isfavorite flags they come from.
        HashSet<Integer> favorites = getFavorites(cr);

        cr.delete(ProgramTable.Days.TABLE_URI, null, null);
        cr.delete(ProgramTable.Stages.TABLE_URI, null, null);
        cr.delete(ProgramTable.Artists.TABLE_URI, null, null);
        cr.delete(ProgramTable.RelationBetweenLayers.TABLE_URI, null, null);

        int layer2value;
        int layer3value;
        String tz;
        String sDate;

        // Without a parsed program, the four tables are left empty after the deletes.
        if (TelreRelActivity.program != null) {

            // Every timespan gets a Days row with no duplicate check, and its loop index plus one
            // becomes id_one. For example, the third timespan (i = 2) is stored with id_one 3.
            for (int i = 0; i < TelreRelActivity.program.timespans.size(); i++) {

                cv.clear();
                cv.put("name_one",
                        TelreRelActivity.program.timespans.get(i).name);
                cr.insert(ProgramTable.Days.TABLE_URI, cv);

                for (int j = 0; j < TelreRelActivity.program.timespans.get(i).locations.size(); j++) {

                    cv.clear();
                    // A stage name already seen in an earlier timespan reuses its index, and no
                    // new Stages row is inserted. For example, if stage X appears in timespans 0
                    // and 1, it is added at i = 0 with index 0; at i = 1, isPresent returns 0, so
                    // both relation rows get id_two 1.
                    layer2value = isPresent(layerTwoNames,
                            TelreRelActivity.program.timespans.get(i).locations.get(j).name);

                    if (layer2value == -1) {
                        layerTwoNames.add(TelreRelActivity.program.timespans.get(i).locations.get(j).name);
                        // Because the name was absent before the add, indexOf finds it at the last
                        // position, size minus one.
                        layer2value = layerTwoNames.indexOf(
                                TelreRelActivity.program.timespans.get(i).locations.get(j).name);
                        cv.put("name_two",
                                TelreRelActivity.program.timespans.get(i).locations.get(j).name);
                        cr.insert(ProgramTable.Stages.TABLE_URI, cv);
                    }

                    MyLog.d(LOG_TAG, "layer2value " + layer2value);

                    for (int k = 0; k < TelreRelActivity.program.timespans.get(i).locations.get(j).artists
                            .size(); k++) {
                        cv.clear();
                        // Artists are deduplicated by name only. The details from the first entry
                        // with a name are stored, and later entries with the same name add no
                        // Artists row.
                        layer3value = isPresent(layerThreeNames,
                                TelreRelActivity.program.timespans.get(i).locations.get(j).artists
                                        .get(k).name);

                        if (layer3value == -1) {
                            layerThreeNames.add(TelreRelActivity.program.timespans.get(i).locations.get(j).artists
                                    .get(k).name);

                            layer3value = layerThreeNames.indexOf(TelreRelActivity.program.timespans.get(i)
                                    .locations.get(j).artists.get(k).name);

                            cv.put("name_three",
                                    TelreRelActivity.program.timespans.get(i).locations.get(j).artists
                                            .get(k).name);
                            cv.put("Description",
                                    TelreRelActivity.program.timespans.get(i).locations.get(j).artists
                                            .get(k).description);
                            cv.put("facebook_user",
                                    TelreRelActivity.program.timespans.get(i).locations.get(j).artists
                                            .get(k).facebook_user);
                            cv.put("twitter_user",
                                    TelreRelActivity.program.timespans.get(i).locations.get(j).artists
                                            .get(k).twitter_user);
                            cv.put("you_tube_channel",
                                    TelreRelActivity.program.timespans.get(i).locations.get(j).artists
                                            .get(k).youtube_channel);
                            cv.put("soundcloud",
                                    TelreRelActivity.program.timespans.get(i).locations.get(j).artists
                                            .get(k).soundcloud);
                            cv.put("spotify",
                                    TelreRelActivity.program.timespans.get(i).locations.get(j).artists
                                            .get(k).spotify);
                            cv.put("general",
                                    TelreRelActivity.program.timespans.get(i).locations.get(j).artists
                                            .get(k).general);
                            cv.put("webpage",
                                    TelreRelActivity.program.timespans.get(i).locations.get(j).artists
                                            .get(k).web_page);
                            String pic = TelreRelActivity.program.timespans.get(i).locations.get(j).artists
                                    .get(k).picture;
                            // The column holds the local file name that FileManager derives from
                            // the picture URL, not the URL itself.
                            pic = FileManager.imageUrlToLocalName(pic);
                            cv.put("picture", pic);
                            cr.insert(ProgramTable.Artists.TABLE_URI, cv);
                        }

                        // A relation row is written for every artist appearance, repeats included.
                        // An artist who plays twice therefore gets two rows with the same
                        // id_three.
                        cv.clear();
                        cv.put("id_one", i + 1);
                        cv.put("id_two", layer2value + 1);
                        cv.put("id_three", layer3value + 1);
                        // Favourites are matched by the id_three values from the previous build. A
                        // favourite carries over only if the artist's name lands at the same list
                        // position again, and the flag is then set on every appearance of that
                        // artist.
                        cv.put("isfavorite",
                                favorites.contains(layer3value + 1) ? 1 : 0);

                        // TIME FROM
                        tz = TelreRelActivity.event.timezone;
                        // Start and end times are both converted with the single timezone taken
                        // from event, which loadJsonFromInternalMemory parses from event.json.
                        sDate = DateTools.setTimezoneDate(
                                TelreRelActivity.program.timespans.get(i).locations.get(j).artists.get(k).start,
                                tz);
                        cv.put("time_from", sDate);

                        // TIME TO
                        sDate = DateTools.setTimezoneDate(
                                TelreRelActivity.program.timespans.get(i).locations.get(j).artists.get(k).end,
                                tz);
                        cv.put("time_to", sDate);

                        cr.insert(ProgramTable.RelationBetweenLayers.TABLE_URI, cv);

                    }
                }
            }
        }

    }

    /**
     * Method return ID's of favorites items.
     *
     * @param cr Content resolver
     */
    public static HashSet<Integer> getFavorites(ContentResolver cr) {
        // If the query itself throws, the method returns null. If the query succeeds with no
        // matching rows, it returns an empty set.
        Cursor cursor = null;
        HashSet<Integer> favorites = null;
        try {
            cursor = cr.query(ProgramTable.RelationBetweenLayers.TABLE_URI,
                    new String[]{"id_three"},
                    "isfavorite=1", null, null);
            favorites = new HashSet<Integer>();
            if (cursor.moveToFirst()) {
                do {
                    favorites.add(cursor.getInt(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The cursor is closed in finally, so it is released whether the read succeeds or
            // fails.
            if (cursor != null) {
                cursor.close();
            }
        }
        return favorites;
    }

    /**
     * Method checks if a name is already in ArrayList with names and return index. If not return '-1'
     *
     * @param names
     * @param newName
     */

    public static int isPresent(ArrayList<String> names, String newName) {
        // A linear scan with equals that returns the first matching index. Its cost grows with the
        // list, and each program item calls it once.
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equals(newName)) {
                return i;
            }
        }
        return -1;
    }
}
