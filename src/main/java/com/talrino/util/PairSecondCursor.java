/*
 * Presents the key field of each pair from a wrapped pair cursor, the opposite field to
 * PairFirstCursor.
 */
package com.talrino.util;

final class PairSecondCursor <P, E> extends WrapperCursor<Pair<P, E>, E>
{
	@Override public final E map(Pair<P, E> value) { return value.key; }

	PairSecondCursor(Cursor<Pair<P, E>> wrapped) { super(wrapped); }
}
