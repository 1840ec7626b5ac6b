/*
 * Opens the private database editor.db and creates its two tables when they are missing. The
 * constructor registers the object as the static instance. Clips are keyed by their time in ms, so
 * ordering by dat gives the newest first. Passwords come back as suggestions whose timestamp is
 * the row's dat, which updatePassword uses to replace or delete that row.
 */
package com.talrino.JbakKeyboare;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talrino.dict.ExtendedSuggestion;
import com.talrino.dict.SuggestionList;
import com.talrino.store.PasswordMasker;

/**
 * The program's own SQLite database: the clipboard history (tClipbrd: dat, the clip's time in ms
 * and its id, and txt) and the saved passwords (tablePasswords: dat, pwd, label, len 1).
 */
public final class Database
{
	static Database instance;
	SQLiteDatabase db;

	Database(Context context)
	{
		db = context.openOrCreateDatabase("editor.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS tClipbrd (dat INTEGER PRIMARY KEY, txt TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS tablePasswords (dat INTEGER PRIMARY KEY, pwd TEXT, label TEXT, len INTEGER)");
		instance = this;
	}

	final void execSql(String sql)
	{
		db.execSQL(sql);
	}

	/** Stores a clip with the current time; a clip already stored moves to the top. */
	final void addClipText(String text)
	{
		ContentValues values = new ContentValues(2);
		values.put("dat", Long.valueOf(System.currentTimeMillis()));
		values.put("txt", text);
		// A stored identical text gets the new time and so moves to the top; only a text that
		// updated no row is inserted.
		if (db.update("tClipbrd", values, "txt=?", new String[]{text}) == 0)
			db.insert("tClipbrd", null, values);
	}

	/** The clips newest first: column 0 dat, column 1 txt */
	final Cursor getCursor()
	{
		// The caller must close the returned cursor.
		return db.query("tClipbrd", new String[]{"dat", "txt"}, null, null, null, null, "dat DESC");
	}

	final String getClipText(long dat)
	{
		String text = null;
		Cursor cursor = db.query("tClipbrd", new String[]{"txt"}, "dat=?", new String[]{String.valueOf(dat)}, null, null, null);
		if (cursor.moveToFirst())
			text = cursor.getString(0);
		cursor.close();
		return text;
	}

	/** The saved passwords that begin with pwd (all when it is empty), newest first */
	final SuggestionList lookup(String pwd)
	{
		SuggestionList list = new SuggestionList();
		// Only rows with len 1 are read.
		Cursor cursor = db.query("tablePasswords", new String[]{"dat", "pwd", "label"}, "len=?", new String[]{"1"}, null, null, "dat DESC");
		while (cursor.moveToNext())
		{
			String saved = cursor.getString(1);
			// A null pwd keeps every row, and an empty one does too, since every string starts
			// with "".
			if (pwd != null && !saved.startsWith(pwd))
				continue;
			ExtendedSuggestion es = new ExtendedSuggestion(saved, 1000);
			// The row's dat travels with the suggestion so a later updatePassword can find the row
			// again.
			es.timestamp = cursor.getLong(0);
			es.payload = new PasswordMasker(saved, cursor.getString(2));
			list.add(es);
		}
		cursor.close();
		return list;
	}

	/**
	 * Deletes the saved password es when label is null, else saves it under label: a String as
	 * given, a PasswordMasker as the password itself.
	 */
	final void updatePassword(ExtendedSuggestion es, Object label)
	{
		// A non-negative timestamp names an existing row, which is always removed first, so a save
		// replaces it instead of adding a copy.
		if (es.timestamp >= 0)
			db.delete("tablePasswords", "dat=?", new String[]{String.valueOf(es.timestamp)});
		if (label == null)
			return;
		ContentValues values = new ContentValues(4);
		// A re-saved password keeps its old dat and so keeps its place in the newest-first order;
		// a new one gets the current time.
		values.put("dat", Long.valueOf(es.timestamp >= 0 ? es.timestamp : System.currentTimeMillis()));
		values.put("pwd", es.word);
		values.put("label", label instanceof PasswordMasker ? es.word : label.toString());
		values.put("len", Integer.valueOf(1));
		db.insert("tablePasswords", null, values);
	}
}
