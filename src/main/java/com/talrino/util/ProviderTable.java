/*
 * A content-provider target for BulkCopy; subclasses can override convertRow to reshape each
 * merged row.
 */
package com.talrino.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

/** Inserts rows into a content provider, each merged with the defaults and passed through convertRow. */
public class ProviderTable
{
	private ContentResolver resolver;
	private Uri uri;
	private ContentValues defaults = new ContentValues();

	public ProviderTable(ContentResolver resolver, Uri uri)
	{
		this.resolver = resolver;
		this.uri = uri;
	}

	public final void setDefault(String column, String value)
	{
		defaults.put(column, value);
	}

	public ContentValues convertRow(ContentValues row)
	{
		return row;
	}

	final boolean insert(ContentValues row)
	{
		ContentValues values = new ContentValues(defaults);
		// putAll runs after the defaults are copied, so a row's own value replaces a default of
		// the same column.
		values.putAll(row);
		// A null URI from the resolver counts as a failed insert.
		return resolver.insert(uri, convertRow(values)) != null;
	}
}
