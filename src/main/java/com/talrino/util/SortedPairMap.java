/*
 * A sorted list of pairs used as a map. keyOf turns a raw key into the comparable form used by
 * searches. put either updates a found pair in place or inserts a new pair at the position the
 * search reports.
 */
package com.talrino.util;

public abstract class SortedPairMap <K, V> extends SortedList<Comparable<? super K>, Pair<K, V>> {
    Cursor<V> view;

    public final Pair<K, V> put(K key, V value, boolean replace) {
        int index = find(keyOf(key));
        // With replace false, a key already present gets a second pair inserted at the found
        // index, so duplicate keys can exist.
        if (replace && (index >= 0)) {
            Pair<K, V> pair = get(index);
            // The stored value lives in the pair's key field, the field PairSecondCursor exposes.
            pair.key = value;
            return pair;
        }
        return insertPair(index, key, value);
    }

    public final Cursor<K> keys() {
        return new PairFirstCursor<K, V>(this);
    }

    public abstract Comparable<? super K> keyOf(K paramK);

    public final Pair<K, V> insertPair(int index, K key, V value) {
        // A negative search result is decoded into its insertion point. A non-negative result
        // inserts in front of the matching pair.
        if (index < 0)
            index = toInsertionPoint(index);
        Pair<K, V> pair = new Pair<K, V>(key, value);
        getValue().add(index, pair);
        return pair;
    }
}
