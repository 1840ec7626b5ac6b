/*
 * Joins several child cursors, kept in a list-backed items cursor, into one sequence addressed by
 * a single global index. Seeking maps the global index onto one child. Iteration advances inside
 * the current child and moves to the next non-empty child when that one runs out. The total size
 * is summed once and cached until a change made through this class clears it.
 */
package com.talrino.util;

import java.util.ArrayList;

public class CompositeCursor <E> extends Cursor<E>
{
	private Cursor<Cursor> items;
	/**
	 * Sum of the child sizes, or null when stale; append, insert and removeCurrent reset it to
	 * null.
	 */
	private Integer cachedSize;

	public CompositeCursor()
	{
		initItems();
	}

	public CompositeCursor(Cursor... items)
	{
		initItems();
		for (int i = 0; i < items.length; i++) append(items[i]);
	}

	@Override public String toString()
	{
		return TextBuilder.create()
				.appendText(super.toString())
				.appendText("Items:")
				.appendText(DebugLog.valueToString(items))
				.toString();
	}

	/**
	 * Subtracts each child's size until the index falls inside a child. For example, with sizes 3
	 * and 4, index 5 passes child 0 (5 - 3 = 2) and lands in child 1 at its index 2. Both the
	 * items cursor and that child are moved.
	 */
	public final boolean seek(int index)
	{
		// The base seek checks the index against the total size and stores it as this cursor's
		// global position.
		if (super.seek(index))
		{
			int i = 0;
			for (Cursor item : items)
			{
				if (index < item.size())
				{
					items.seek(i);
					items.current().seek(index);
					return true;
				}
				index -= item.size();
				i++;
			}
		}
		return false;
	}

	private void initItems()
	{
		items = Cursors.ofList(new ArrayList<Cursor>());
	}

	@Override public final Cursor<E> insert(E item, int index)
	{
		cachedSize = null;
		// The index is ignored: the item is wrapped in a one-element cursor and appended as a new
		// child after the others.
		append(Cursors.ofObject(item));
		return this;
	}

	@SuppressWarnings("unchecked")
	public final CompositeCursor append(Cursor<E> cursor)
	{
		cachedSize = null;
		items.add(cursor);
		return this;
	}

	private Cursor currentItem()
	{
		// While the items cursor is still before its first child, this advances it to the first
		// child.
		return items.position() < 0 ? items.next() : items.current();
	}

	@Override public final E removeCurrent()
	{
		cachedSize = null;
		return (E) currentItem().removeCurrent();
	}

	@SuppressWarnings("unchecked")
	@Override public E current()
	{
		Cursor item = currentItem();
		return item != null && item.position() >= 0 ? (E) currentItem().current() : null;
	}

	@SuppressWarnings("unchecked")
	@Override public E next()
	{
		// Advances only the global position and the current child. Crossing into the next child is
		// done by hasNext, so it must be called before next() at a child boundary.
		super.seek(position() + 1);
		Cursor<E> item = currentItem();
		return item == null ? null : item.next();
	}

	@Override public boolean hasNext()
	{
		Cursor<E> item = currentItem();
		if(item == null)
		{
			return false;
		}
		if(item.hasNext())
		{
			return true;
		}
		// When the current child is exhausted, steps the items cursor to the next non-empty child
		// and rewinds that child to -1, so the following next() yields its first element. Empty
		// children are skipped.
		while(items.hasNext())
		{
			item = items.next();
			if(!item.isEmpty())
			{
				item.seek(-1);
				return true;
			}
		}
		return false;
	}

	@Override public final int size()
	{
		if(cachedSize == null)
		{
			cachedSize = 0;
			for (Cursor item : items)
			{
				cachedSize += item.size();
			}
		}
		return cachedSize;
	}

}
