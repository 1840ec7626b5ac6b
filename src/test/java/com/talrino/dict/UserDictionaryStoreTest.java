/*
 * Opens the local user dictionary in the app's database path, selects a locale, adds one word,
 * then reads the raw table back with SQLite to check what was written.
 */
package com.talrino.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local user dictionary, used where no system user dictionary answers. */
@RunWith(RobolectricTestRunner.class)
public class UserDictionaryStoreTest
{
	@Test
	public void firstWordOfALocaleIsStoredInANewTable()
	{
		Context c = RuntimeEnvironment.getApplication();
		String path = c.getDatabasePath(UserDictionaryStore.databaseName).getPath();
		UserDictionaryStore store = new UserDictionaryStore(c);
		// open and setLocale must both succeed before a word can be stored.
		assertTrue(store.open(path));
		assertTrue(store.setLocale("de"));
		// Stored as "haus" with frequency 7 in a table named after the locale, so the read-back
		// gives "haus 7".
		store.addWord(new Suggestion("Haus", 7, 0));
		Cursor rows = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY).rawQuery("select word, freq from de", null);
		assertTrue(rows.moveToFirst());
		assertEquals("haus 7", rows.getString(0) + " " + rows.getInt(1));
	}
}
