/*
 * Keeps table, columns, condition terms with their bound arguments, order and limit as mutable
 * state, then runs them on a SQLiteDatabase or a ContentResolver. Terms pile up until where clears
 * them, so a reused instance must call where before building a new condition.
 */
package com.talrino.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Builds a query on one table or provider: a condition of GLOB and = terms joined by AND or OR,
 * an order and a row limit. Values are always bound as parameters.
 */
public final class SqlQuery
{
	/** Rows returned by a restricted query */
	private static final int LIMIT = 50;
	private String table;
	private String[] columns;
	private StringBuilder condition = new StringBuilder();
	private ArrayList<String> args = new ArrayList<String>();
	private String joiner = " AND ";
	private String order;
	private String limit;

	public SqlQuery()
	{
	}

	public SqlQuery(String table)
	{
		this.table = table;
	}

	public final SqlQuery setColumns(String[] columns)
	{
		this.columns = columns;
		return this;
	}

	/** Starts a new condition */
	public final SqlQuery where()
	{
		condition.setLength(0);
		args.clear();
		joiner = " AND ";
		return this;
	}

	public final SqlQuery glob(String column, String pattern)
	{
		return add(column + " GLOB ?", pattern);
	}

	public final SqlQuery match(String column, Object value)
	{
		return add(column + "=?", value);
	}

	/** The next term is joined with OR */
	public final SqlQuery or()
	{
		// Affects only the next term, because add resets the joiner to AND after each term.
		joiner = " OR ";
		return this;
	}

	private SqlQuery add(String term, Object value)
	{
		// No parentheses are added. match("lang","en").or().match("lang","ru").glob("word","ab*")
		// gives "lang=? OR lang=? AND word GLOB ?", which SQL reads as en, or ru together with the
		// glob.
		if (condition.length() > 0)
			condition.append(joiner);
		condition.append(term);
		// A null value is bound as the text "null".
		args.add(String.valueOf(value));
		joiner = " AND ";
		return this;
	}

	public final SqlQuery orderBy(String column)
	{
		order = column;
		return this;
	}

	public final SqlQuery desc()
	{
		// Appends to the column that orderBy set, so call it after orderBy.
		order += " DESC";
		return this;
	}

	public final SqlQuery restrict()
	{
		limit = String.valueOf(LIMIT);
		return this;
	}

	private String selection()
	{
		return condition.length() > 0 ? condition.toString() : null;
	}

	private String[] selectionArgs()
	{
		return args.isEmpty() ? null : args.toArray(new String[args.size()]);
	}

	/** @return the rows, or null when the provider is missing or refuses */
	public final Cursor probe(ContentResolver resolver, Uri uri)
	{
		try {
			return queryProvider(resolver, uri);
		} catch (Throwable e) {
			return null;
		}
	}

	public final Cursor queryDatabase(SQLiteDatabase db)
	{
		// SQLiteDatabase takes the limit as its own argument, so no order is needed for it here.
		return db.query(table, columns, selection(), selectionArgs(), null, null, order, limit);
	}

	public final Cursor queryProvider(ContentResolver resolver, Uri uri)
	{
		// Without an order the limit is not sent to the provider at all, because it rides on the
		// sort text.
		String sort = order;
		// Providers backed by SQLite take the limit after the order.
		if (limit != null && sort != null)
			sort += " LIMIT " + limit;
		return resolver.query(uri, columns, selection(), selectionArgs(), sort);
	}

	public final int delete(ContentResolver resolver, Uri uri)
	{
		return resolver.delete(uri, selection(), selectionArgs());
	}

	public final int update(SQLiteDatabase db, ContentValues values)
	{
		return db.update(table, values, selection(), selectionArgs());
	}

	@Override
	public String toString()
	{
		StringBuilder sql = new StringBuilder("SELECT ");
		sql.append(columns == null ? "*" : android.text.TextUtils.join(",", columns));
		sql.append(" FROM ").append(table);
		// The bound arguments print after the condition in list form, e.g. "lang=? [en]".
		if (condition.length() > 0)
			sql.append(" WHERE ").append(condition).append(' ').append(args);
		if (order != null)
			sql.append(" ORDER BY ").append(order);
		if (limit != null)
			sql.append(" LIMIT ").append(limit);
		return sql.toString();
	}
}
