/*
 * A cursor over an Indexable holder, which starts as a holder for a single object or an array.
 * When the holder refuses an insert, or a removal needs more than dropping a lone element, the
 * contents are copied into a list-backed holder and the operation goes ahead there.
 */
package com.talrino.util;

import java.util.ArrayList;
import java.util.List;

public class NestedCursor extends ValueCursor<Indexable, Object>
{
	@Override public final int sizeOf(Indexable indexable) { return indexable.size(); }

	/**
	 * setValue also rewinds, so a newly wrapped value starts before its first element.
	 */
	public final NestedCursor wrap(Object value) { return (NestedCursor) setValue(new ObjectCursor().wrap(value)); }

	@SuppressWarnings("unchecked")
	public final NestedCursor wrapArray(Object[] value) { return (NestedCursor) setValue(new ArrayWrapper().wrap(value)); }

	public final void clear()
	{
		// List-backed contents are emptied in place; any other holder is dropped, and size() then
		// returns 0.
		if (value instanceof ListWrapper) ((List) ((ListWrapper) value).value).clear();
		else setValue(null);
	}

	@Override public final Cursor insert(Object value, int index)
	{
		// An empty cursor gets a single-object holder containing the value, and the index is
		// ignored in that case.
		if (this.value == null)
		{
			Wrapper dataObject = new ObjectCursor();
			dataObject.key = value;
			setValue((Indexable) dataObject);
		}
		else if (!this.value.insert(value, index)) flatten().insert(value, index);
		return this;
	}

	@SuppressWarnings("unchecked")
	@Override public final Object get(int index) { return value.get(index); }

	/**
	 * Copies all elements into a list so the contents can be edited. The position is kept.
	 */
	private NestedCursor flatten()
	{
		int position = position();
		List<Object> items = new ArrayList<>();
		// Iterating calls rewind through iterator(), which is why the position is saved before
		// this loop and sought again after it.
		for (Object item : this) items.add(item);
		setValue(new ListWrapper().wrap(items));
		seek(position);
		return this;
	}

	@Override public final Object removeCurrent()
	{
		// Nothing is removed while the position is before the first element. List-backed contents
		// remove at the position, and a one-element holder returns its element and drops the
		// holder. In any other case the contents are flattened into a list and the loop tries
		// again.
		for (NestedCursor cursor = this; cursor.position() >= 0; cursor = cursor.flatten())
		{
			if (cursor.value == null) return null;
			if (cursor.getValue() instanceof ListWrapper) return ((List) ((ListWrapper) cursor.getValue()).value).remove(cursor.position());
			if (cursor.size() == 1)
			{
				Object src = cursor.value.get(0);
				cursor.setValue(null);
				return src;
			}
		}
		return null;
	}
}
