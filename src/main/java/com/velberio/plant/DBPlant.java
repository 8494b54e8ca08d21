/*
 * Loads plant records from the bundled asset plant.txt into the SQLite table plant and reads them
 * back as Plant objects. loadData opens a writable database through DBHelper and, for each
 * tab-separated line, uses isInDb to choose between update and insert; both build their values
 * with getContentValue. onCreate and onUpgrade are static so the database helper can build the
 * table and its indexes. getItemList reads the table back, setting only each Plant's id.
 */
package com.velberio.plant;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velberio.core.Log;
import com.velberio.core.Util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class DBPlant {

	public static final String TABLE_NAME = "plant";
	public static final String COL_ID = "ID";
	
	/**
	 * Order matters: getContentValue maps input field i to COLUMNS[i], so file fields must follow
	 * this order, with the ID first.
	 */
	private static final String COLUMNS[] = {COL_ID, "Symbol_Key", "Scientific_Name", "Common_Name", "Family"};
	
	private final Context context;
	
	public DBPlant(Context context0) {
		context = context0;
	}
	
	public List<Plant> getItemList() {
		final List<Plant> list = new ArrayList<Plant>();
		// The list always starts with one blank Plant ahead of the database rows, so an empty
		// table still gives a list of size 1.
		final Plant first = new Plant();
		list.add(first);
		
		final SQLiteOpenHelper helper = new DBHelper(context);
		final SQLiteDatabase db = helper.getReadableDatabase();
		
		Cursor c = null;
		try {
			c = db.query(TABLE_NAME, null, null, null, null, null, null);
			while (c.moveToNext()) {
				final Plant rec = new Plant();
				// Column 0 is ID because the query asks for all columns in table order; no other
				// field is copied.
				rec.setId(c.getLong(0));
				list.add(rec);
			} // while
		}
		finally {
			// The cursor and the database are closed even if the query throws.
			if (null != c) c.close();
			db.close();
		}
		return list;
	}
	
	public static void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "( "
				+ COL_ID + " INTEGER PRIMARY KEY, Symbol_Key TEXT, Scientific_Name TEXT, Common_Name TEXT, Family TEXT );" );
		db.execSQL("CREATE INDEX " + TABLE_NAME + "Symbol_Key_index ON " + TABLE_NAME + " (Symbol_Key)");
		db.execSQL("CREATE INDEX " + TABLE_NAME + "Scientific_Name_index ON " + TABLE_NAME + " (Scientific_Name)");
		db.execSQL("CREATE INDEX " + TABLE_NAME + "Common_Name_index ON " + TABLE_NAME + " (Common_Name)");
		db.execSQL("CREATE INDEX " + TABLE_NAME + "Family_index ON " + TABLE_NAME + " (Family)");
	}
	
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping the table also removes its indexes, so onCreate can create them again; all
		// stored rows are lost until loadData runs.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
	
	public void insert(SQLiteDatabase db, String[] colValue) {
		final ContentValues v = this.getContentValue(colValue, 0);
		if (null != v) db.insert(TABLE_NAME, null, v);
	}
	
	/* Get ContentValue out of fileData. The column position starts at 0. */
	public ContentValues getContentValue(String[] fileData, int colPosStart) {
		ContentValues v = new ContentValues();
		// Returns null unless there are exactly five fields; callers then skip the write.
		if (null == fileData || fileData.length != COLUMNS.length) v = null;
		else {
			// With colPosStart 1 the ID is left out, so update never rewrites the key:
			// {"7","AB","Sci","Com","Fam"} gives Symbol_Key=AB, Scientific_Name=Sci,
			// Common_Name=Com, Family=Fam.
			for (int i = colPosStart; i < COLUMNS.length; i++) {
				String value = fileData[i];
				v.put(COLUMNS[i], value);
			} // for
		}
		return v;
	}
	
	public void update(SQLiteDatabase db, String id, String[] colValue) {
		final ContentValues v = this.getContentValue(colValue, 1);
		if (null != v) db.update(TABLE_NAME, v, COL_ID + "=?", new String[] {id});
	}
	
	public boolean isInDb(SQLiteDatabase db, String id) {
		boolean isExist = false;
		
		// Looks up only the ID column; any match means the row exists.
		final Cursor c = db.query(TABLE_NAME, new String[] {COL_ID}, COL_ID + "=?", new String[] {id}, null, null, null);
		if (c.moveToNext()) {
			Log.d("id: " + c.getLong(0));
			isExist = true;
		}
		c.close();
		
		return isExist;
	}
	
	public void loadData() {
		final SQLiteOpenHelper helper = new DBHelper(context);
		final SQLiteDatabase db = helper.getWritableDatabase();
		
		int i = 0;
		try {
			InputStream in = context.getAssets().open("plant.txt");
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line = null;
			String[] linePart;
			boolean isInDb;
			
			while ( (line = reader.readLine()) != null) {
				// Lines that Util.isNull flags are skipped.
				if (Util.isNull(line)) continue;
				
				linePart = line.split("\t");
				// String.split drops trailing empty strings, so a line whose last field is empty
				// gives four parts and is skipped.
				if (linePart == null || linePart.length != DBPlant.COLUMNS.length) continue;
				
				final String id = linePart[0];
				isInDb = this.isInDb(db, id);
				
				if (isInDb) this.update(db, id, linePart);
				else this.insert(db, linePart);
				
				Log.d(i + ": " + linePart[2]);
				// Counts the lines written; linePart[2] is the scientific name.
				i++;
			} // while
			in.close();
		} catch (Exception e) {
			// Any failure ends the load after logging; rows already written stay.
			Log.d(e);
		} finally {
			db.close();
		}
	}
	
}
