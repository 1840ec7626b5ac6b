/*
 * Iterates the wrapped sequence backwards by swapping next and previous; hasNext is true while the
 * position is above 0.
 */
package com.talrino.util;

final class ReverseCursor <E> extends IdentityCursor<E>
{
	@Override public final boolean hasNext() { return position() > 0; }

	@Override public final E next() { return super.previous(); }

	@Override public final E previous() { return super.next(); }
}
