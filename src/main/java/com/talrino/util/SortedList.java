/*
 * A list cursor kept in key order, where subclasses derive each element's key through map.
 * Searching is a binary search over the keys read through ListKeyAccessor. add inserts an element
 * only when its key is absent, at the position the search reports.
 */
package com.talrino.util;

public abstract class SortedList <K, E> extends ListCursor<E> implements Mapper<E, K>
{
	/**
	 * True by default, in which case the comparison is negated and the search expects keys in
	 * ascending order; false expects descending order.
	 */
	boolean descending;
	private IndexAccessor<K> keyAccessor;

	/**
	 * Holds the element the key accessor last fetched; each search resets it to null before
	 * returning.
	 */
	Object cached;

	@SuppressWarnings("unchecked")
	private SortedList(byte unused)
	{
		descending = true;
		this.keyAccessor = new ListKeyAccessor(this);
	}

	public SortedList() { this((byte) 0); }

	/**
	 * Decodes a not-found result: ~lo equals -(lo + 1), so this returns lo. For example, -3
	 * becomes 2.
	 */
	public static int toInsertionPoint(int lookupResult) { return -(lookupResult + 1); }

	public final E insertAt(int index, E item)
	{
		getValue().add(toInsertionPoint(index), item);
		return item;
	}

	public final int find(Comparable key) { return binarySearch(key); }

	private int binarySearch(Comparable key)
	{
		// An empty list returns -1, which decodes to insertion point 0.
		if (isEmpty()) return -1;

		IndexAccessor<K> indexAccessor = keyAccessor;
		int lo = 0;
		int hi = size() - 1;
		boolean invert = descending;

		while (lo <= hi)
		{
			// Key is in a[lo..hi] or not present.
			int mid = (lo + hi) >>> 1;
			K item = indexAccessor.get(mid);
			int comparison = key.compareTo(item);
			// Trace with keys [1, 3, 5] and search key 4 (default ordering): mid 1 compares as -1,
			// so lo = 2; mid 2 compares as 1, so hi = 1; the result is ~2 = -3, an insertion point
			// of 2.
			if (invert) comparison = 0 - comparison;
			if (comparison < 0) lo = mid + 1;
			else if (comparison > 0) hi = mid - 1;
			else
			{
				cached = null;
				return mid; // key found
			}
		}
		cached = null;
		return ~lo; // key not found.
	}

	@Override public final Cursor<E> add(E object)
	{
		// An element whose key is already present is not added again.
		int index = indexOf(object);
		if (index < 0) insertAt(index, object);
		return this;
	}

	@SuppressWarnings("unchecked")
	@Override public final int indexOf(Object o) { return binarySearch((Comparable) map((E) o)); }

	public final E lookup(Comparable key) { int index = binarySearch(key); return index < 0 ? null : get(index); }
}
