package nl.telrerel.vuurwerk.storage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.app.MyLog;

/**
 * 
 * This class is the Content Provider which handles all requests to the SQLite
 * database.
 * 
 * 
 */
public class TelreRelContentProvider extends ContentProvider {
    private static final String LOG_TAG = "TelreRelContentProvider";

    public static String AUTHORITY;
    /**
     * The codes only need to be distinct. Each one is switched on in query, getType, delete and
     * update, so a new code needs a case in each switch it should reach.
     */
    private static final int PRODUCTS = 0;
    private static final int EVENTS_INFO = 1;
    private static final int SHOPPING_BASKET = 2;
    
    private static final int LAYER_ONE = 4;
    private static final int LAYER_TWO = 5;
    private static final int LAYER_THREE = 6;
    private static final int RELATION_BETWEEN_LAYERS = 7;
    // to get all the layer one fields by id_lo:
    private static final int GET_LAYER_ONE_INFO = 8;
    // to get all the layer two fields by id_two:
    private static final int GET_LAYER_TWO_INFO = 9;
    // to get all the layer three fields by id_three:
    private static final int GET_LAYER_THREE_INFO = 10;
    // to get all the layer fields by layer_id:
    private static final int GET_LAYER_EVENT_INFO = 11;
    private static final int NEWS = 12;
    private static final int BUZZ = 13;
    private static final int PAYMENT_METHODS = 14;
    private static final int PURCHASED_TICKETS = 15;
    

    // A UriMatcher instance
    private static UriMatcher uriMatcher;

    // Handle to a new DatabaseHelper.
    private static DBHelper dbHelper;

    @Override
    public boolean onCreate() {
        // AUTHORITY, uriMatcher and dbHelper are static and are set only here, so they stay null
        // until the system creates this provider. For a package named "nl.telrerel.vuurwerk" the
        // authority is "nl.telrerel.vuurwerk.storage.TelreRelContentProvider".
        AUTHORITY = getContext().getPackageName() + ".storage.TelreRelContentProvider";
        // Create and initialize URI matcher.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "products", PRODUCTS);
        uriMatcher.addURI(AUTHORITY, "events_info", EVENTS_INFO);
        uriMatcher.addURI(AUTHORITY, "shopping_basket", SHOPPING_BASKET);        
        
        uriMatcher.addURI(AUTHORITY, "layerone", LAYER_ONE);
        uriMatcher.addURI(AUTHORITY, "layertwo", LAYER_TWO);
        uriMatcher.addURI(AUTHORITY, "layerthree", LAYER_THREE);
        uriMatcher.addURI(AUTHORITY, "relationbetweenlayers", RELATION_BETWEEN_LAYERS);
        // The path here is the literal SQL join text, so a client must send this exact string,
        // spaces included, as the URI path. query() passes the same text to setTables, and the two
        // copies must stay identical.
        uriMatcher.addURI(AUTHORITY, "layerone NATURAL INNER JOIN "
                        + "relationbetweenlayers", GET_LAYER_ONE_INFO);
        uriMatcher.addURI(AUTHORITY, "layertwo INNER JOIN "
                + "relationbetweenlayers"
                + " ON layertwo.id_two=relationbetweenlayers.id_two",
                GET_LAYER_TWO_INFO);
        uriMatcher.addURI(AUTHORITY, "layerthree INNER JOIN "
                + "relationbetweenlayers"
                + " ON layerthree.id_three=relationbetweenlayers.id_three",
                GET_LAYER_THREE_INFO);
        // Layers two and three are left-joined, so a layer-one row linked in relationbetweenlayers
        // is still returned when it has no layertwo or layerthree match, with those columns null.
        // NATURAL joins match on every column name the tables share, so adding a same-named column
        // to any of them changes the join.
        uriMatcher.addURI(AUTHORITY, "layerone NATURAL INNER JOIN "
                + "relationbetweenlayers" +  " NATURAL LEFT JOIN layertwo NATURAL LEFT JOIN layerthree",
                GET_LAYER_EVENT_INFO);
        
        uriMatcher.addURI(AUTHORITY, "news", NEWS);
        uriMatcher.addURI(AUTHORITY, "buzz", BUZZ);
        uriMatcher.addURI(AUTHORITY, "payment_methods", PAYMENT_METHODS);
        uriMatcher.addURI(AUTHORITY, "purchased_tickets", PURCHASED_TICKETS);
   
        // Instantiates a new DatabaseHelper.
        dbHelper = new DBHelper(getContext());

        MyLog.i(LOG_TAG, "onCreate database created");
        
        // Assumes that any failures will be reported by a thrown exception.
        return true;
    }

    /**
     * Queries the device and returns a Cursor containing the results.
     * 
     * @param uri
     *            The content:// URI of a particular table.
     * @param projection
     *            The names of the columns to return in the Cursor.
     * @param selection
     *            The selection clause for the query.
     * @param selectionArgs
     *            An array of Strings containing search criteria.
     * @param sortOrder
     *            A clause defining the order in which the retrieved rows should be sorted in the
     *            Cursor.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        
        MyLog.i(LOG_TAG, "query database queried");
        // Constructs a new query builder and sets its table name
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        /**
         * Choose the table to query based on the code returned for the incoming URI.
         */
        switch (uriMatcher.match(uri)) {
            case PRODUCTS:
                qb.setTables("products");
                break;
            case EVENTS_INFO:
                qb.setTables("events_info");
                break;
            case SHOPPING_BASKET:
                qb.setTables("shopping_basket");
            break;
                
                
            case LAYER_ONE:
                qb.setTables("layerone");
                break;
            case LAYER_TWO:
                qb.setTables("layertwo");
                break;
            case LAYER_THREE:
                qb.setTables("layerthree");
                break;
            case RELATION_BETWEEN_LAYERS:
                qb.setTables("relationbetweenlayers");
                break;

            // The join URIs are served only by query. delete and update have no cases for them and
            // throw IllegalArgumentException.
            case GET_LAYER_ONE_INFO:
                qb.setTables("layerone NATURAL INNER JOIN "
                        + "relationbetweenlayers");
                break;
            case GET_LAYER_TWO_INFO:
                qb.setTables("layertwo INNER JOIN "
                        + "relationbetweenlayers"
                        + " ON layertwo.id_two=relationbetweenlayers.id_two");
                break;
            case GET_LAYER_THREE_INFO:
                qb.setTables("layerthree INNER JOIN "
                        + "relationbetweenlayers"
                        + " ON layerthree.id_three=relationbetweenlayers.id_three");
                break;
            case GET_LAYER_EVENT_INFO:
                qb.setTables("layerone NATURAL INNER JOIN "
                        + "relationbetweenlayers" +  " NATURAL LEFT JOIN layertwo NATURAL LEFT JOIN layerthree");
                break;
            
            case NEWS:
                qb.setTables("news");
                break;
            case BUZZ:
                qb.setTables("buzz");
                break;
            case PAYMENT_METHODS:
                qb.setTables("payment_methods");
                break;
            case PURCHASED_TICKETS:
                qb.setTables("purchased_tickets");
                break;
                
            // If the incoming URI was not recognized, thrown an exception.
            default:
                throw new IllegalArgumentException(
                        this.getContext().getResources()
                                .getString(R.string.ContentProviderUnknownURI)
                                + uri);
        }

        // Opens a readable instance of the database
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Does the query against the database
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        // Gets a contentresolver instance for this context and uses it to notify Cursor
        // objects that the data they are attached to should be requeried.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        // The cursor watches the exact URI it was queried with. insert, update, delete and
        // bulkInsert call notifyChange on their own incoming URI, which reaches this cursor when
        // it was queried with the same table URI.
        return c;
    }

    @Override
    /**
     * Returns the MIME type, determined by the incoming URI. Note that this does not affect the ability
     * of other apps to access your content provider.
     * 
     * @param uri The incoming URI.
     * @returns A MIME type string.
     */
    public String getType(Uri uri) {
        // Every type is a vnd.android.cursor.dir type, so each URI stands for a set of rows. The
        // four join codes have no case here, so getType throws for them even though query accepts
        // them.
        String mimeType = null;
        /*
         * Uses a switch statement to check types of incoming URIs.
         */
        switch (uriMatcher.match(uri)) {
            case PRODUCTS:
                mimeType =  "vnd.android.cursor.dir/vnd.telrerel.products";
            break;
            case EVENTS_INFO:
                mimeType =  "vnd.android.cursor.dir/vnd.telrerel.events";
            break;
            case SHOPPING_BASKET:
                mimeType =  "vnd.android.cursor.dir/vnd.telrerel.shopping_basket";
            break;
            case LAYER_ONE:
                mimeType =  "vnd.android.cursor.dir/vnd.telrerel.layerone";
            break;
            case LAYER_TWO:
                mimeType =  "vnd.android.cursor.dir/vnd.telrerel.layertwo";
            break;
            case LAYER_THREE:
                mimeType =  "vnd.android.cursor.dir/vnd.telrerel.layerthree";
            break;
            case NEWS:
                mimeType =  "vnd.android.cursor.dir/vnd.telrerel.news";
            break;
            case BUZZ:
                mimeType =  "vnd.android.cursor.dir/vnd.telrerel.buzz";
            break;
            case PAYMENT_METHODS:
                mimeType =  "vnd.android.cursor.dir/vnd.telrerel.paymentmethods";
            break;
            case PURCHASED_TICKETS:
                mimeType =  "vnd.android.cursor.dir/vnd.telrerel.purchased_tickets";
            break;
            case RELATION_BETWEEN_LAYERS:
                mimeType =  "vnd.android.cursor.dir/vnd.telrerel.relationbetweenlayers";
            break;
            /*
             * The incoming URI was unrecognized. Thrown an exception
             */
            default:
                throw new IllegalArgumentException(getContext().getResources()
                        .getString(R.string.ContentProviderUnsupportedURI)
                        + uri);

        }

        return mimeType;
    }

    /**
     * Insert a new record into the table named by the last path segment of the URI using the
     * ContentValues object passed as the second argument. In a client app, delegate this request to
     * a ContentResolver object.
     * 
     * @param uri
     *            The content:// URL of the insertion request. This uri must not contain an id.
     * @param values
     *            A set of column_name/value pairs to add to the table. If null, nothing is
     *            inserted.
     * @return The incoming URI, or null when no row was written.
     */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) throws SQLException {

        // Stays -1 unless the row is written.
        long rowId = -1;

        // When values is null, or the database cannot be opened, nothing is written and null is
        // returned. The synchronized lock only orders insert calls among themselves, not against
        // delete, update or bulkInsert.
        if (values != null) {
            // Opens the database object for writing

            SQLiteDatabase dbTemp = null;
            try{
                // Attempt to open the database object for writing
                dbTemp = dbHelper.getWritableDatabase();
            } catch (Exception ex) {
                // dbTemp stays null, so nothing is inserted.
                ex.printStackTrace();
            }

            if (dbTemp != null) {
                dbTemp.beginTransaction();
                try {

                    // Performs the insert of the values.
                     
                    rowId = dbTemp.insert(uri.getLastPathSegment(), null, values);

                    dbTemp.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } finally {
                    // endTransaction commits only if setTransactionSuccessful was reached. Any
                    // exception or OutOfMemoryError before that point rolls the insert back, and
                    // the error is printed and null returned.
                    dbTemp.endTransaction();
                }
            }
        }

        if (rowId == -1) {
            return null;
        }
        // Notifies Cursor Loaders that the data has been inserted
        getContext().getContentResolver().notifyChange(uri, null);

        // Returns value URI.
        return uri;
    }

    /**
     * Removes the rows matching the selection from the table identified by the URI.
     * 
     * @param uri The content URI of the table.
     * @param selection An optional restriction to apply to rows when deleting.
     * @return The number of rows deleted.
     * 
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        MyLog.i(LOG_TAG, "----- delete() -----");
        MyLog.d(LOG_TAG, "uri: " + uri.toString());
        MyLog.d(LOG_TAG, "selection: " + selection);

        // Opens the database
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        

        // Stores the number of deleted rows
        int deletedRowIdValue = 0;
        switch (uriMatcher.match(uri)) {

            case PRODUCTS:
                // A null selection deletes every row of the table, and the returned count is then
                // the number of rows removed.
                deletedRowIdValue = db.delete("products", selection, selectionArgs);
                break;
            case EVENTS_INFO:
                deletedRowIdValue = db.delete("events_info", selection, selectionArgs);
                break;
            case SHOPPING_BASKET:
                deletedRowIdValue = db.delete("shopping_basket", selection, selectionArgs);
                break;
            case LAYER_ONE:
                deletedRowIdValue = db.delete("layerone", selection, selectionArgs);
                break;
            case LAYER_TWO:
                deletedRowIdValue = db.delete("layertwo", selection, selectionArgs);
                break;
            case LAYER_THREE:
                deletedRowIdValue = db.delete("layerthree", selection, selectionArgs);
                break;
            case RELATION_BETWEEN_LAYERS:
                deletedRowIdValue = db.delete("relationbetweenlayers", selection, selectionArgs);
                break;
            case NEWS:
                deletedRowIdValue = db.delete("news", selection, selectionArgs);
                break;
            case BUZZ:
                deletedRowIdValue = db.delete("buzz", selection, selectionArgs);
                break;
            case PAYMENT_METHODS:
                deletedRowIdValue = db.delete("payment_methods", selection, selectionArgs);
                break;
            case PURCHASED_TICKETS:
                deletedRowIdValue = db.delete("purchased_tickets", selection, selectionArgs);
                break;
            default:
                // If the URI is not recognized, thrown an exception.
                throw new IllegalArgumentException(getContext().getResources()
                        .getString(R.string.ContentProviderUnknownURI)
                        + uri);
        }
        
        // Notifies Cursor Loaders that the data has been deleted
        getContext().getContentResolver().notifyChange(uri, null);

        return deletedRowIdValue;

    }

    /**
     * Updates data in the table identified by the URI, and returns the number of rows updated.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        // Convenience variable for the database.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int updateCount = 0;
        switch (uriMatcher.match(uri)){
            case PRODUCTS:
                // A null selection updates every row of the table, and the count is the number of
                // rows changed.
                updateCount = db.update("products", values, selection, selectionArgs);
                break;
            case EVENTS_INFO:
                updateCount = db.update("events_info", values, selection, selectionArgs);
                break;
            case SHOPPING_BASKET:
                updateCount = db.update("shopping_basket", values, selection, selectionArgs);
                break;
            case LAYER_ONE:
                updateCount = db.update("layerone", values, selection, selectionArgs);
                break;
            case LAYER_TWO:
                updateCount = db.update("layertwo", values, selection, selectionArgs);
                break;
            case LAYER_THREE:
                updateCount = db.update("layerthree", values, selection, selectionArgs);
                break;
            case RELATION_BETWEEN_LAYERS:
                updateCount = db.update("relationbetweenlayers", values, selection, selectionArgs);
                break;
            case NEWS:
                updateCount = db.update("news", values, selection, selectionArgs);
                break;
            case BUZZ:
                updateCount = db.update("buzz", values, selection, selectionArgs);
                break;
            case PAYMENT_METHODS:
                updateCount = db.update("payment_methods", values, selection, selectionArgs);
                break;
            case PURCHASED_TICKETS:
                updateCount = db.update("purchased_tickets", values, selection, selectionArgs);
                break;

            default:    
                // If the URI is not recognized, thrown an exception.
                throw new IllegalArgumentException(getContext().getResources()
                        .getString(R.string.ContentProviderUnknownURI)
                        + uri);
        }

        // Notifies Cursor Loaders that the data has been updated
        getContext().getContentResolver().notifyChange(uri, null);

        return updateCount;
    }

    /**
     * Inserts an array of ContentValues objects into a table as a database transaction. This is
     * much more efficient than inserting records one by one into a table.
     * 
     * @param uri The content URI of the table.
     * @param values A ContentValues array object containing all of the rows and column
     *            values to insert in a database table.
     * @return The number of rows written: all of them, or 0 when the batch was rolled back
     * 
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        
        int nRows = 0;
         
        MyLog.i(LOG_TAG,"Initiating bulk insert into: " + uri.toString());
        
        // A null or empty array returns 0 without opening the database or sending a notification.
        if (values != null && values.length > 0) {
            SQLiteDatabase db;
            // getTable throws IllegalArgumentException for every URI except events_info, and does
            // so before the database is opened. Bulk inserts therefore reach only that table.
            String tableName = getTable(uri);
            try {
                // Attempts to open the database object for writing
                db = dbHelper.getWritableDatabase();
            } catch (Exception ex) {
                ex.printStackTrace();
                return nRows;
            }

            if (db != null) {
                DatabaseUtils.InsertHelper ih = null;
                try {
                    db.beginTransaction();
                    
                    ih = new DatabaseUtils.InsertHelper(db, tableName);

                    for (ContentValues cv : values) {
                        ih.prepareForInsert();
                        // replace() writes each row as INSERT OR REPLACE, so a row that conflicts
                        // with an existing key or unique column replaces that row instead of
                        // failing. A row that still fails gives -1, and its failed inner
                        // transaction rolls back the whole batch.
                        if (ih.replace(cv) == -1) {
                            throw new SQLException("Row not written: " + cv);
                        }
                    }
                    db.setTransactionSuccessful();
                    nRows = values.length;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (ih != null) {
                        ih.close();
                    }
                    // All rows are committed together. If any row throws, endTransaction rolls
                    // back every row of the batch, and the count stays 0.
                    db.endTransaction();
                }
            }

            // Notifies Cursor Loaders that the data has been inserted, when it was
            if (nRows > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }
        return nRows;
    }
  
    public String getTable(Uri uri) {

        switch (uriMatcher.match(uri)) {
            case EVENTS_INFO:
                return "events_info";
            default:
                throw new IllegalArgumentException("Unsupported table");
        }
    }

}
