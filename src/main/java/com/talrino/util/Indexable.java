/*
 * Three-method contract: size, get by index, and an insert that may refuse.
 */
package com.talrino.util;

/**
 * Random access content of a NestedCursor. insert returns false when the content cannot grow.
 */
public interface Indexable
{
	int size();

	Object get(int index);

	boolean insert(Object item, int index);
}
