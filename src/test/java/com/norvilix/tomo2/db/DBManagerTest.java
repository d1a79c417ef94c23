/*
 * Builds a version 1 data.db by hand with six bare tables and one purchased single, then lets
 * DBManager open it and checks both its purchase queries and the schema left on disk. The helper
 * columns lists a table's column names, which the assertions use to see that each upgrade step
 * added its columns.
 */
package com.norvilix.tomo2.db;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A version 1 data.db is upgraded step by step to version 11. */
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {
	static List<String> columns(SQLiteDatabase db, String table) {
		List<String> names = new ArrayList<>();
		try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
			while (c.moveToNext()) names.add(c.getString(1));
		}
		return names;
	}

	@Test
	public void versionOneIsUpgradedAndAColumnAlreadyThereOnlyEndsItsOwnStep() {
		Application app = RuntimeEnvironment.getApplication();
		SQLiteDatabase old = app.openOrCreateDatabase("data.db", 0, null);
		// MAIN already carries viewType here, so the upgrade meets an existing column, yet the
		// asserts below still expect the columns of the later steps.
		old.execSQL("CREATE TABLE MAIN (ID INT NOT NULL, name TEXT, viewType INT)");
		old.execSQL("CREATE TABLE CATEGORY (ID INT NOT NULL, name TEXT)");
		old.execSQL("CREATE TABLE PACKAGE (ID INT NOT NULL, title TEXT)");
		old.execSQL("CREATE TABLE SINGLE (ID INT NOT NULL, title TEXT)");
		old.execSQL("CREATE TABLE SINGLE_STATE (ID INT NOT NULL, isPurchased INT)");
		old.execSQL("CREATE TABLE PRODUCT (ID INT NOT NULL, dcPrice INT)");
		// This row, ID 4 with isPurchased 1, is what the expected "singles":[4] is built from.
		old.execSQL("INSERT INTO SINGLE_STATE VALUES (4, 1)");
		old.setVersion(1);
		old.close();

		DBManager manager = new DBManager(app);
		assertEquals("\"singles\":[4]", manager.getPurchasedSingles());
		assertEquals("\"receipt\":[]", manager.getPurchaseHistory());

		// The file is reopened directly so the version and columns are read as DBManager left
		// them, not through its own connection.
		SQLiteDatabase db = app.openOrCreateDatabase("data.db", 0, null);
		assertEquals(11, db.getVersion());
		assertTrue(columns(db, "MAIN").containsAll(java.util.Arrays.asList("backImg", "bannerImg", "bannerSideImg")));
		assertTrue(columns(db, "CATEGORY").containsAll(java.util.Arrays.asList("charImg", "status")));
		assertTrue(columns(db, "SINGLE").containsAll(java.util.Arrays.asList("evtUseYn", "evtImage", "fileSize", "filePath")));
		assertTrue(columns(db, "PACKAGE").contains("categoryPeriodImgYn"));
		// PRODUCT is expected to come out of all upgrade steps without a dcRate column.
		assertFalse(columns(db, "PRODUCT").contains("dcRate"));
		db.close();
	}
}
