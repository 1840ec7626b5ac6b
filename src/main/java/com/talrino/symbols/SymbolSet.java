/*
 * Gives the fixed basic symbols by index and loads the recent-symbols group from the preferences
 * once, on its first request.
 */
package com.talrino.symbols;

import com.talrino.JbakKeyboare.AppPrefs;
import com.talrino.store.WordSet;

/**
 * The basic symbols, which are always at hand, and the set of the symbols used recently.
 */
public final class SymbolSet
{
	public static final String[] BASIC_VALUES = { ".", ",", "?", "!", "-", ":", ";", "'", "\"", "(", ")", "@" };
	private WordSet often;

	public final String getSymbol(int index)
	{
		// An index outside 0 to 11 throws ArrayIndexOutOfBoundsException.
		return BASIC_VALUES[index];
	}

	public final WordSet getOftenSymbols()
	{
		if (often == null) often = AppPrefs.getOftenSymbolsGroup();
		return often;
	}
}
