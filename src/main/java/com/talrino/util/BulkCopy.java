/*
 * add sorts parts by type, then run drains the sources in the order they were added, row by row,
 * into the one destination.
 */
package com.talrino.util;

import android.content.ContentValues;

import java.util.ArrayList;

/** Copies the rows of the added CursorRows sources into the added ProviderTable. */
public final class BulkCopy
{
	private ProviderTable destination;
	private ArrayList<CursorRows> sources = new ArrayList<CursorRows>();

	public final void add(Object part)
	{
		if (part instanceof ProviderTable)
			destination = (ProviderTable) part;
		else
			sources.add((CursorRows) part);
	}

	/** Copies and drops the sources; false when a row could not be inserted. */
	public final boolean run()
	{
		// No destination gives false at once. The first failed insert stops the copy, and the rows
		// already inserted and the sources not yet taken remain.
		boolean copied = destination != null;
		while (copied && !sources.isEmpty())
		{
			CursorRows rows = sources.remove(0);
			ContentValues row;
			while (copied && (row = rows.next()) != null)
				copied = destination.insert(row);
		}
		return copied;
	}
}
