/*
 * A sorted pair map with Long keys that compares through two reusable LongKey holders instead of
 * allocating one per lookup. Each returned Comparable is overwritten by the next call.
 */
package com.talrino.util;

public final class LongSortedMap <V> extends SortedPairMap<Long, V>
{
	LongKey probeKey = new LongKey();

	private LongKey scratchKey = new LongKey();

	@Override public final Comparable map(Pair<Long, V> value)
	{
		scratchKey.value = value.value;
		return scratchKey;
	}

	@Override public final Comparable keyOf(Long key)
	{
		probeKey.value = key;
		return probeKey;
	}

	public final int findLong(long key)
	{
		probeKey.value = key;
		return find(probeKey);
	}
}
