/*
 * Checks that DBPlant fills its local table from the asset file. A fresh DBPlant lists only a row
 * with id 0. loadData adds the file's rows once, and a second call adds nothing. DBHelper's
 * upgrade empties the table back to that one row, and loadData then fills it again.
 */
package com.velberio.plant;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 15: the local plant table loaded from assets/plant.txt. */
@RunWith(RobolectricTestRunner.class)
public class DBPlantTest {

	/**
	 * Collects the ids in the order getItemList returns them, so a whole table is compared as one
	 * string such as "[0, 1, 6, 9, 12]".
	 */
	private static List<Long> ids(DBPlant db) {
		List<Long> ids = new ArrayList<>();
		for (Plant plant : db.getItemList()) {
			ids.add(plant.getId());
		}
		return ids;
	}

	@Test
	public void loadsTheFileOnceByIdAndSkipsShortLines() {
		DBPlant db = new DBPlant(RuntimeEnvironment.getApplication());
		assertEquals("[0]", ids(db).toString());

		db.loadData();
		// The empty first row, then the file's rows; its comment line has one field and is skipped.
		assertEquals("[0, 1, 6, 9, 12]", ids(db).toString());

		db.loadData();
		assertEquals("[0, 1, 6, 9, 12]", ids(db).toString());
	}

	@Test
	public void anUpgradeRebuildsAnEmptyTable() {
		DBPlant db = new DBPlant(RuntimeEnvironment.getApplication());
		db.loadData();
		DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication());
		SQLiteDatabase sql = helper.getWritableDatabase();
		// Runs the upgrade from the current version to the next on a second helper's database; the
		// DBPlant made before it then reads the emptied table.
		helper.onUpgrade(sql, DBHelper.DB_VERSION, DBHelper.DB_VERSION + 1);
		sql.close();
		assertEquals("[0]", ids(db).toString());

		db.loadData();
		assertEquals("[0, 1, 6, 9, 12]", ids(db).toString());
	}
}
