/*
 * A sorted pair map for naturally comparable keys, using each pair's value field directly as its
 * sort key.
 */
package com.talrino.util;

public final class NaturalSortedMap <K extends Comparable<? super K>, V> extends SortedPairMap<K, V>
{
	@Override public final K map(Pair<K, V> value) { return value.value; }

	public K keyOf(K key) { return key; }
}
