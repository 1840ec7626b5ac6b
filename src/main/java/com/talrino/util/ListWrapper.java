/*
 * Casts the held value to List on every call, so a value that is not a List throws
 * ClassCastException.
 */
package com.talrino.util;

import java.util.List;

/**
 * A List as an Indexable. A negative index inserts at the end.
 */
final class ListWrapper implements Indexable
{
	Object value;

	final ListWrapper wrap(Object list) { value = list; return this; }

	@Override public final int size() { return ((List) value).size(); }

	@Override public final Object get(int index) { return ((List) value).get(index); }

	@Override public final boolean insert(Object item, int index)
	{
		List list = (List) value;
		// An index above size throws IndexOutOfBoundsException, as List.add does.
		list.add(index < 0 ? list.size() : index, item);
		return true;
	}
}
