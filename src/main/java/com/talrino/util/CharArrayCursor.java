/*
 * Treats the inherited key as a Character array: size() is its length, and valueAt indexes the
 * array passed in.
 */
package com.talrino.util;

final class CharArrayCursor extends ArrayCursor<Character>
{
	@Override public final Character valueAt(Object keys, int index) { return ((Character[]) keys)[index]; }

	@Override public final int size() { return ((Character[]) key).length; }
}
