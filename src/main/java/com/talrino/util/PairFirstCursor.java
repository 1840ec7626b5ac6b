/*
 * Presents the value field of each pair from a wrapped pair cursor; SortedPairMap.keys uses it.
 */
package com.talrino.util;

final class PairFirstCursor <P, E> extends WrapperCursor<Pair<P, E>, P>
{
	@Override public final P map(Pair<P, E> value) { return value.value; }

	PairFirstCursor(Cursor<Pair<P, E>> wrapped) { super(wrapped); }
}
