/*
 * A decorator base that forwards size, seek, hasNext and removal to a wrapped cursor and passes
 * each element through map. Direct insert is refused, so additions go through addToWrapped.
 */
package com.talrino.util;

public abstract class WrapperCursor <I, O> extends Cursor<O> implements Mapper<I, O>
{
	@SuppressWarnings("unchecked")
	private Cursor<I> wrapped;

	@SuppressWarnings("unchecked")
	public WrapperCursor(Cursor wrapped) { setWrapped((Cursor<I>) wrapped); }

	/**
	 * The default wraps a new, empty list-backed cursor.
	 */
	@SuppressWarnings("unchecked")
	public WrapperCursor() { setWrapped(new ListCursor()); }

	/**
	 * Only logs a failure through DebugLog; elements must be added through addToWrapped.
	 */
	@Override public final Cursor<O> insert(O item, int index) { DebugLog.fail("PosIterWrap.add: You need use addToWrapped or override add() "); return this; }

	@Override public final O removeCurrent() { return map(wrapped().removeCurrent()); }

	@SuppressWarnings("unchecked")
	public final WrapperCursor addToWrapped(O elem)
	{
		// With no wrapped cursor, the element is dropped without notice.
		if (wrapped != null) wrapped.add((I) elem);
		return this;
	}

	public final WrapperCursor setWrapped(Cursor<I> cursor) { wrapped = cursor; return this; }

	public final Cursor<I> wrapped()
	{
		return wrapped == null ? null : wrapped;
	}

	@Override public boolean hasNext() { return wrapped() == null ? false : wrapped().hasNext(); }

	@Override public O current() { return map(wrapped().current()); }

	@Override public boolean seek(int index)
	{
		// Returns false when nothing is wrapped. The own position changes only after the wrapped
		// seek succeeds, so the two positions stay the same.
		if ((wrapped() == null) || (!wrapped().seek(index))) return false;
		position = index;
		return true;
	}

	/**
	 * With nothing wrapped the size is 0, so the cursor counts as empty.
	 */
	@Override public int size() { return wrapped() == null ? 0 : wrapped().size(); }
}
