/*
 * Creates and upgrades the app's SQLite database, named and versioned through Constants, by
 * running the statements in the raw resource create, one per line, inside a single transaction.
 */
package nl.telrerel.vuurwerk.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.data.Constants;

public class DBHelper extends SQLiteOpenHelper {

	Context mContext;

	public DBHelper(Context context) {
		super(context, Constants.DATABASE_NAME, null, Constants.DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each line is run as a separate statement, so a statement cannot span lines. If reading
		// fails with an IOException, setTransactionSuccessful is skipped and endTransaction rolls
		// back the statements already run.
		InputStream in = mContext.getResources()
				.openRawResource(R.raw.create);
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(in));
		db.beginTransaction();
		try {
			for (String line = reader.readLine(); line != null; line = reader
					.readLine()) {
				db.execSQL(line);
			}
			db.setTransactionSuccessful();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrades replay the same script as onCreate, with no steps per version. Whether existing
		// tables survive an upgrade depends only on the statements in that script.
		InputStream in = mContext.getResources()
				.openRawResource(R.raw.create);
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(in));
		db.beginTransaction();
		try {
			for (String line = reader.readLine(); line != null; line = reader
					.readLine()) {
				db.execSQL(line);
			}
			db.setTransactionSuccessful();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
