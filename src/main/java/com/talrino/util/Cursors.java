/*
 * Static factories that choose a cursor implementation for a list, an array, a character sequence,
 * a single object or a series of evenly spaced points.
 */
package com.talrino.util;

import android.graphics.PointF;

import java.util.List;

public final class Cursors
{
	/**
	 * Package-private, so instances come from inside the package, such as the shared
	 * IndexedIterator.CURSORS.
	 */
	Cursors() {}

	public static <E> ListCursor<E> ofList(List<E> list) { return new ListCursor<>(list); }

	@SuppressWarnings("unchecked")
	public static Cursor ofObject(Object value) { return new NestedCursor().wrap(value); }

	@SuppressWarnings("unchecked")
	public static Cursor ofArray(Object... value) { return new NestedCursor().wrapArray(value); }

	@SuppressWarnings("unchecked")
	public static Cursor<Character> ofCharSequence(CharSequence value) { return new TextCursor(value, value); }

	public static SpanCursor<PointF> pointSeries(PointF start, PointF end, int count) { return new PointSeriesCursor(start, end, count); }

	/**
	 * Picks the cursor for the value's kind: array, list, text, or a single object.
	 */
	public static Cursor of(Object value)
	{
		// Arrays are tested first, then lists, then text. A null value matches none of these tests
		// and goes to ofObject.
		return value instanceof Object[] ? ofArray((Object[]) value)
				: value instanceof List ? ofList((List) value)
				: value instanceof CharSequence ? ofCharSequence((CharSequence) value)
				: ofObject(value);
	}

	/**
	 * Does the same as ofArray but returns the concrete NestedCursor type.
	 */
	public static NestedCursor nestedOf(Object[] src) { return (NestedCursor) new NestedCursor().wrapArray(src); }
}
