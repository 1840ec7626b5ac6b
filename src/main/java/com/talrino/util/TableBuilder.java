/*
 * Column definitions build up in order, and one create call runs the statement.
 */
package com.talrino.util;

import android.database.sqlite.SQLiteDatabase;

/** Builds and runs CREATE TABLE for one table. */
public final class TableBuilder
{
	private String name;
	private StringBuilder columns = new StringBuilder();

	public TableBuilder(String name)
	{
		this.name = name;
	}

	public final TableBuilder addColumn(String column, String type, String... constraints)
	{
		if (columns.length() > 0)
			columns.append(',');
		// addColumn("id","INTEGER","PRIMARY KEY") then addColumn("word","TEXT") gives "id" INTEGER
		// PRIMARY KEY,"word" TEXT.
		columns.append('"').append(column).append("\" ").append(type);
		for (String c : constraints)
			columns.append(' ').append(c);
		return this;
	}

	public final void create(SQLiteDatabase db)
	{
		// SQLite rejects this statement when the table already exists.
		db.execSQL("CREATE TABLE \"" + name.replace("\"", "\"\"") + "\" (" + columns + ")");
	}
}
