/*
 * Creates the SymbolSet on the first call and returns that same instance on every later call.
 */
package com.talrino.symbols;

/**
 * Holds the symbol set in use.
 */
public final class SymbolsManager
{
	private static SymbolSet current;

	private SymbolsManager()
	{
	}

	public static SymbolSet getCurrentSet()
	{
		if (current == null) current = new SymbolSet();
		return current;
	}
}
