/*
 * Static helpers for text, paint and SQLite that the rest of the program calls directly: character
 * classes and a scan for them, case forms of a word, a match score for suggestions, and small
 * database conveniences. The class test a(char, int) drives the scan a(CharSequence, int, int,
 * boolean). The match score compares characters through the case-insensitive a(char, char).
 */
package android.support.v4.app;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextPaint;

/**
 * The program's own text, paint and database helpers. Character classes: -1 line break,
 * -6 white space, -8 letter or digit.
 */
public final class f {

	/** A new anti-aliased paint. */
	public static TextPaint h() {
		return new TextPaint(Paint.ANTI_ALIAS_FLAG);
	}

	/** Paints the colour over the opaque pixels. */
	public static ColorFilter c(int color) {
		return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
	}

	/**
	 * Any class other than -1, -6 and -8 matches no character, so a scan for such a class always
	 * returns -1.
	 */
	public static boolean a(char c, int cls) {
		switch (cls) {
		case -1:
			return c == '\n';
		case -6:
			return Character.isWhitespace(c);
		case -8:
			return Character.isLetterOrDigit(c);
		}
		return false;
	}

	/** Index of the first char of the class from from (-1: that end) in the direction, or -1. */
	public static int a(CharSequence s, int cls, int from, boolean forward) {
		int step = forward ? 1 : -1;
		// A negative from starts at the end the scan leaves: for "ab c" and class -6, forward from
		// -1 starts at 0 and returns 2, and backward from -1 starts at 3 and also returns 2.
		int i = from >= 0 ? from : forward ? 0 : s.length() - 1;
		for (; i >= 0 && i < s.length(); i += step)
			if (a(s.charAt(i), cls))
				return i;
		return -1;
	}

	/** Case form of a word: 1 lower case, 2 first letter capital, 3 upper case. */
	public static String a(String word, int mode) {
		// Any mode other than 2 or 3 gives lower case: "hELLO" gives "Hello" in mode 2 and "hello"
		// in mode 1.
		if (mode == 3)
			return word.toUpperCase();
		String s = word.toLowerCase();
		if (mode == 2 && s.length() > 0)
			s = s.substring(0, 1).toUpperCase() + s.substring(1);
		return s;
	}

	/**
	 * How well word (up to the first white space) matches query: 1 the same, 2 query is its
	 * prefix, more for each query char after the common start, 1000 no common start.
	 */
	public static int a(CharSequence query, CharSequence word) {
		int end = 0;
		// Only the word's first run of non-white-space counts: for "hello there", end stops at 5.
		while (end < word.length() && !Character.isWhitespace(word.charAt(end)))
			end++;
		int n = 0;
		while (n < query.length() && n < end && a(query.charAt(n), word.charAt(n)))
			n++;
		// Traced with word "hello": query "hello" gives 1, "hel" gives 2, and "help" matches 3
		// chars and gives 2 + 4 - 3 = 3. Both "x" and an empty query give 1000.
		if (n == 0)
			return 1000;
		if (n == query.length())
			return n == end ? 1 : 2;
		return 2 + query.length() - n;
	}

	/** Chars match, ignoring case. */
	public static boolean a(char c1, char c2) {
		return Character.toLowerCase(c1) == Character.toLowerCase(c2);
	}

	/** The table exists in the database. */
	public static boolean a(SQLiteDatabase db, String table) {
		// The table name is bound as a parameter, and the finally block closes the cursor even
		// when moveToFirst throws.
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[] { table });
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/** Values from key, value, key, value... */
	public static ContentValues b(Object[] keyValues) {
		ContentValues values = new ContentValues();
		// A trailing key with no value is skipped, and a key that is not a String makes the cast
		// throw.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			Object v = keyValues[i + 1];
			// Longs keep their numeric type, every other value is stored as its text, and null
			// stays null.
			if (v instanceof Long)
				values.put((String) keyValues[i], (Long) v);
			else
				values.put((String) keyValues[i], v == null ? null : v.toString());
		}
		return values;
	}

	/** The label of a code point. */
	public static String b(int codePoint) {
		// A code point above U+FFFF becomes a two-char string.
		return new String(Character.toChars(codePoint));
	}

	/** s starts with prefix, ignoring case. */
	public static boolean b(String s, String prefix) {
		return s.regionMatches(true, 0, prefix, 0, prefix.length());
	}
}
