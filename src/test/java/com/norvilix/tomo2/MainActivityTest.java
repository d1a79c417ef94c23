package com.norvilix.tomo2;

import android.database.sqlite.SQLiteDatabase;

import com.norvilix.tomo2.config.AppAgent;
import com.norvilix.tomo2.db.DBManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTestBase {

	@Test
	public void startRunsInitAndAnswersDeviceInfo() {
		MainActivity main = startMain();
		assertEquals("G", main.getMarket(""));
		assertFalse(main.getDeviceID("").isEmpty());
		assertEquals(AppAgent.Locale, main.getLocale(""));
		assertFalse(main.isDevMode(""));
	}

	@Test
	public void dbMigrationSendsPurchasedSinglesAndHistory() {
		MainActivity main = startMain();
		new DBManager(main).open().close();
		SQLiteDatabase db = app.openOrCreateDatabase("data.db", 0, null);
		db.execSQL("insert into single_state (id, isPurchased) values (3, 1), (7, 1), (9, 0)");
		db.execSQL("insert into purchaces_history (Store, UDID, packageId, receipt) values ('G', 'u1', 5, 'r1')");
		db.close();

		main.dbMigration("");
		assertTrue(unity().toString(), unity().contains(
				"MigrationEnd({\"singles\":[3,7],\"receipt\":[{\"store\":\"G\",\"udid\":\"u1\",\"packageid\":\"5\",\"receipt\":\"r1\"}]})"));
	}
}
