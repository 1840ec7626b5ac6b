/*
 * Holds one value in the Wrapper key. get returns it for any index, and insert always refuses.
 */
package com.talrino.util;

/**
 * One object as an Indexable: size 1, or 0 when the object is null.
 */
final class ObjectCursor extends Wrapper implements Indexable
{
	final ObjectCursor wrap(Object value) { key = value; return this; }

	@Override public final Object get(int index) { return key; }

	@Override public final boolean insert(Object item, int index) { return false; }
}
