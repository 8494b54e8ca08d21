/*
 * Opens the plant_note.db SQLite database and hands table creation and upgrades to DBPlant.
 */
package com.velberio.plant;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class DBHelper extends SQLiteOpenHelper {
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database, passing the old
	 * and new versions.
	 */
	public static final int DB_VERSION = 1;

	public static final String DB_NAME = "plant_note.db";

	DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		DBPlant.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DBPlant.onUpgrade(db, oldVersion, newVersion);
	}
}
