/*
 * Adds only the comparison, which calls the search pair's compareTo with the range pair's value.
 */
package com.talrino.util;

/**
 * A sequence read by index from the array held in key. Pairs compare by their first values.
 */
public abstract class ArrayCursor <T> extends ComparatorSeq<Object, T>
{
	@Override public int compare(Pair<Object, T> search, Pair<Object, T> range) { return search.compareTo(range.value); }
}
