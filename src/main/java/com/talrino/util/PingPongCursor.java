/*
 * Walks the wrapped cursor forward and then back, so its size is twice the wrapped size. For
 * example, with 3 elements, positions 0 to 5 map to wrapped indices 0, 1, 2, 2, 1, 0.
 */
package com.talrino.util;

final class PingPongCursor <E> extends IdentityCursor<E>
{
	@Override public final boolean hasNext() { return position() < size() - 1; }

	@Override public final boolean seek(int index)
	{
		position = index;
		if (position < wrapped().size()) return wrapped().seek(position);
		return wrapped().seek(wrapped().size() - 1 - (position - wrapped().size()));
	}

	@Override public final int size() { return wrapped().size() << 1; }
}
