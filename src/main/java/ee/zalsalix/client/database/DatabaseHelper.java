/*
 * Opens or creates zalsalix.db and defines last_location with latitude, longitude, an optional
 * address and a required added_on number. onCreate runs only when the file does not exist yet.
 * onUpgrade runs when DATABASE_VERSION rises above the stored version, and it changes nothing
 * here.
 */
package ee.zalsalix.client.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database; last_location keeps the pickup points of the orders sent.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "zalsalix.db";
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE last_location (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "latitude REAL NOT NULL, longitude REAL NOT NULL, address TEXT, added_on INTEGER NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
