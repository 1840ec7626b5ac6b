/*
 * Returns the key of the list element at an index by first storing that element in the list's
 * cached field and then mapping it.
 */
package com.talrino.util;

final class ListKeyAccessor <K, E> implements IndexAccessor<K>
{
	private SortedList<K, E> list;

	ListKeyAccessor(SortedList<K, E> list) { this.list = list; }

	@Override public final K get(int i) { list.cached = list.get(i); return list.map((E) list.cached); }
}
