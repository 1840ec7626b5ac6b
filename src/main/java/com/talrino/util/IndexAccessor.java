/*
 * Read access to one element by index; SortedList uses it to fetch keys during binary search.
 */
package com.talrino.util;

public interface IndexAccessor <T> {  T get(int index); }
