/*
 * Reads an Object[] held in the Wrapper key. size gives 0 for a null key, but get needs a non-null
 * array.
 */
package com.talrino.util;

/**
 * An object array as a fixed-size Indexable.
 */
final class ArrayWrapper extends Wrapper implements Indexable
{
	final ArrayWrapper wrap(Object array) { key = array; return this; }

	@Override public final int size() { return key == null ? 0 : ((Object[]) key).length; }

	@Override public final Object get(int index) { return ((Object[]) key)[index]; }

	@Override public final boolean insert(Object item, int index) { return false; }
}
