/*
 * A cursor over a java.util.List that reads, removes, inserts and clears directly on the backing
 * list, so the changes show up in the list itself.
 */
package com.talrino.util;

import java.util.ArrayList;
import java.util.List;

public class ListCursor <E> extends ValueCursor<List<E>, E>
{
	@Override public final int sizeOf(List<E> list) { return list.size(); }

	public ListCursor() { this(new ArrayList<E>()); }

	public ListCursor(List<E> list) { super(list); }

	@Override public final E removeCurrent()
	{
		int index = position();
		// Returns null before the first element or past the end. After a removal the position
		// stays the same, so it now refers to the element that followed.
		if ((index < 0) || index >= getValue().size()) return null;
		return getValue().remove(index);
	}

	@Override public final E get(int index)
	{
		// Out-of-range indices give null rather than the list's IndexOutOfBoundsException.
		if ((index < 0) || (index >= size())) return null;
		return getValue().get(index);
	}

	@Override public String toString()
	{
		return TextBuilder.ofText(super.toString())
				.appendText(DebugLog.valueToString(getValue()))
				.toString();
	}

	@Override public Cursor add(E element) { getValue().add(element); return this; }

	@Override public final Cursor insert(E item, int index)
	{
		// A negative index means append. For example, insert(x, -1) on a three-element list adds x
		// at index 3.
		getValue().add(index < 0 ? size() : index, item);
		return this;
	}

	public final void clear() { getValue().clear(); }
}
