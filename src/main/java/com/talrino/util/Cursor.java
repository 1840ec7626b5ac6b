/*
 * Base for indexed cursors. The position starts at -1, before the first element, and next(),
 * previous() and get() all move by calling seek and then reading current(). Subclasses supply
 * current() and size(), and may override seek, hasNext, insert and removeCurrent. The random,
 * mirrored and cycling views wrap this cursor, so moving them moves it as well.
 */
package com.talrino.util;

import java.util.Iterator;

public abstract class Cursor <E> implements IndexedIterator, IndexAccessor<E>, Iterable<E>
{
	protected int position;

	{
		// A position of -1 means nothing has been read yet, so the first next() moves to index 0.
		position = -1;
	}
	public abstract E current();

	public final IdentityCursor<E> random() { return (IdentityCursor<E>) new RandomCursor<E>().setWrapped(this); }

	public final IdentityCursor<E> mirrored() { return (IdentityCursor<E>) new PingPongCursor<E>().setWrapped(this); }

	public final IdentityCursor<E> cycling() { return (IdentityCursor<E>) new CyclingCursor().setWrapped(this); }

	@Override public Iterator iterator() { return rewind(); }

	@SuppressWarnings("unchecked")
	public final Cursor<E> rewind()
	{
		// Tries to move before the first element. If a subclass's seek rejects -1, it falls back
		// to the last index, size() - 1.
		if (!seek(-1)) seek(size() - 1);
		return this;
	}

	@Override public E get(int index)
	{
		// Saves the position, reads the element at the index and restores the position, so random
		// access does not disturb iteration. A failed seek returns null.
		int position = this.position;
		if (!seek(index)) return null;
		E result = current();
		seek(position);
		return result;
	}

	public final E last()
	{
		return get(size() - 1);
	}

	public final E removeLast()
	{
		if (!seek(size() - 1)) return null;
		return removeCurrent();
	}

	@Override public boolean hasNext() { return position < size() - 1; }

	public int indexOf(Object o)
	{
		int flags = DEFAULT_FLAGS;

		// Scans by seeking 0, 1, 2 and so on until a seek fails, and does not restore the position
		// afterwards. A null argument never matches, so the result is -1. Identity always counts
		// as a match. Case-insensitive text comparison and equals() count only when
		// FlagSet.hasBits(flags, DEFAULT_MASK) holds.
		for (int i = 0; seek(i); i++)
		{
			E value = current();
			if ((o != null) && ((o == value) || (FlagSet.hasBits(flags, DEFAULT_MASK) && (o instanceof CharSequence)
					&& o.toString().equalsIgnoreCase(value.toString())) || (FlagSet.hasBits(flags, DEFAULT_MASK) && o.equals(value)))) return i;
		}
		return -1;
	}

	public E previous()
	{
		// At index 0 or before the start, returns null without moving.
		if (position <= 0) return null;
		seek(position - 1);
		return current();
	}

	@Override public E next()
	{
		if (!hasNext()) return null;
		seek(position + 1);
		return current();
	}

	@Override public final int position() { return position; }

	public boolean seek(int index)
	{
		int mySize = size();
		// Only the upper bound is checked, and sizes of -100 or 2147483646 skip even that check.
		if ((mySize != -100) && (mySize != 2147483646) && (index >= size())) return false;
		position = index;
		return true;
	}

	/**
	 * The base version removes nothing and returns null; remove() inherits that behaviour unless a
	 * subclass overrides it.
	 */
	public E removeCurrent() { return null; }

	@Override public final void remove() { removeCurrent(); }

	@Override public String toString()
	{
		return TextBuilder.create()
				.appendObject(this)
				.appendLong(position)
				.appendLong(size())
				.toString();
	}

	public Cursor<E> add(E item) { return insert(item, -1); }

	public Cursor<E> insert(E item, int index)
	{
		// The base cursor cannot grow: it reports the attempt through DebugLog and leaves its
		// contents unchanged. add() passes -1 as the index.
		DebugLog.fail(TextBuilder.create()
				.appendText("Add to ")
				.appendText(DebugLog.identityString(Cursor.this))
				.appendText(" element ")
				.appendText(DebugLog.valueToString(item))
				.toString()
		);
		return this;
	}

	public final boolean isEmpty()
	{
		// Any size of zero or below, including the -1 default from ComparatorSeq, counts as empty.
		return size() <= 0;
	}
}
