/*
 * An iterator that also reports its size and current position. It carries shared flag constants
 * that Cursor.indexOf uses, plus shared utility instances.
 */
package com.talrino.util;

import java.util.Iterator;

public interface IndexedIterator extends Iterator
{
	int DEFAULT_FLAGS = FlagSet.shiftAndGet(1);
	int DEFAULT_MASK = FlagSet.nextFlag();
	Cursors CURSORS = new Cursors();
	RandomUtil RANDOM = new RandomUtil();
	int size();
	int position();
}
