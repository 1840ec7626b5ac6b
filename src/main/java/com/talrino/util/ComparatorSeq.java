/*
 * Declares a comparator over key/value pairs together with indexed value lookup. It also offers a
 * factory that copies a character sequence into a Character array and installs that array as the
 * key of a CharArrayCursor. The base size() reports a failure through DebugLog and returns -1, so
 * any subclass that does not override it reports that size.
 */
package com.talrino.util;

import java.util.Comparator;

public abstract class ComparatorSeq <Key, Value> extends Wrapper<Key> implements Comparator<Pair<Key, Value>>
{
	@Override public abstract int compare(Pair<Key, Value> search, Pair<Key, Value> range);
	public abstract Value valueAt(Key key, int index);

	public static ComparatorSeq<Character, Character> ofCharacters(CharSequence chars)
	{
		Wrapper cursor = new CharArrayCursor();
		TextBuilder text = new TextBuilder(chars);
		Character[] characters = new Character[text.length()];

		// Fills the array from the last index down to 0, so the element order matches the text.
		for(int i = characters.length - 1; i >= 0; i--)
		{
			characters[i] = text.charAt(i);
		}

		cursor.key = characters;
		return (ArrayCursor) cursor;
	}

	@Override public int size()
	{
		DebugLog.fail("size() not overriden");
		return -1;
	}
}
