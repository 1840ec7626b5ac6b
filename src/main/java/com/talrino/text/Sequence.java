/*
 * Keeps items in a list and exposes their joined text as a CharSequence. Every CharSequence method
 * rebuilds the whole string through toString, so a loop over charAt joins the items once per
 * character.
 */
package com.talrino.text;

import com.talrino.util.IndexedIterable;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * A list of strings that reads as one text: the items joined by the separator.
 */
public final class Sequence extends IndexedIterable implements CharSequence
{
	private final ArrayList<Object> items = new ArrayList<>();
	private String separator = "";

	public Sequence() { }

	/**
	 * Copies the separator and the item references; the items themselves stay shared with source.
	 */
	public Sequence(Sequence source)
	{
		separator = source.separator;
		items.addAll(source.items);
	}

	public final Sequence setSeparator(String separator)
	{
		this.separator = separator;
		return this;
	}

	/**
	 * Keeps this sequence's own separator, not the one of source.
	 */
	public final Sequence addAll(Sequence source)
	{
		items.addAll(source.items);
		return this;
	}

	@Override public final ListIterator listIterator() { return items.listIterator(); }

	@Override public final String toString() { return join(separator, 0, -1); }

	@Override public final int length() { return toString().length(); }

	@Override public final char charAt(int index) { return toString().charAt(index); }

	@Override public final CharSequence subSequence(int start, int end) { return toString().subSequence(start, end); }
}
