/*
 * Streams database rows as ContentValues for BulkCopy and closes the cursor itself once it is used
 * up.
 */
package com.talrino.util;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Reads the named columns of each row of a cursor as ContentValues. Types are the
 * Cursor.FIELD_TYPE_* values (1 integer, 3 string); the cursor is closed after the last row.
 */
public final class CursorRows
{
	/**
	 * The import makes this android.database.Cursor, which shadows the package's own Cursor type.
	 */
	private Cursor cursor;
	private String[] columns;
	private Integer[] types;

	public CursorRows(Cursor cursor, String[] columns, Integer[] types)
	{
		this.cursor = cursor;
		this.columns = columns;
		this.types = types;
		// An empty cursor is closed at once, so the first next gives null.
		if (!cursor.moveToFirst())
			cursor.close();
	}

	/** @return the next row, or null after the last one */
	final ContentValues next()
	{
		if (cursor.isClosed())
			return null;
		ContentValues row = new ContentValues(columns.length);
		for (int i = 0; i < columns.length; i++)
		{
			int index = cursor.getColumnIndex(columns[i]);
			// Every type other than integer is read with getString.
			if (types[i].intValue() == Cursor.FIELD_TYPE_INTEGER)
				row.put(columns[i], Integer.valueOf(cursor.getInt(index)));
			else
				row.put(columns[i], cursor.getString(index));
		}
		if (!cursor.moveToNext())
			cursor.close();
		return row;
	}
}
