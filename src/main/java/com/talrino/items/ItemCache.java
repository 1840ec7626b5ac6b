/*
 * Builds the built-in symbol and smiley tables from Unicode ranges on first use and keeps them in
 * static lists, so every ItemSet shares the same Item objects.
 */
package com.talrino.items;

import com.talrino.store.WordSet;

import java.util.ArrayList;

/**
 * The built-in tables, one per Unicode block of symbols or smileys, built once.
 */
public final class ItemCache
{
	/**
	 * Pairs of inclusive first and last code points, one table per pair.
	 */
	private static final int[] SMILEYS = { 0x1F600, 0x1F64F, 0x1F300, 0x1F5FF, 0x1F680, 0x1F6FF };
	private static final int[] SYMBOLS = { 0x21, 0x7E, 0xA1, 0xBF, 0x2010, 0x205E, 0x20A0, 0x20C0, 0x2100, 0x214F,
			0x2190, 0x21FF, 0x2200, 0x22FF, 0x25A0, 0x25FF, 0x2600, 0x26FF };
	private static ArrayList<Item> smileys, symbols;

	private ItemCache()
	{
	}

	public static synchronized void preload()
	{
		get(1);
		get(2);
	}

	/** Type 1 gives the smiley tables, any other type the symbol tables. */
	static synchronized ArrayList<Item> get(int type)
	{
		if (type == 1)
			return smileys == null ? smileys = build(SMILEYS) : smileys;
		return symbols == null ? symbols = build(SYMBOLS) : symbols;
	}

	private static ArrayList<Item> build(int[] ranges)
	{
		ArrayList<Item> list = new ArrayList<Item>();
		for (int r = 0; r < ranges.length; r += 2)
		{
			ItemsHolder h = new ItemsHolder();
			// Only defined code points that are not letters, digits, spaces, control or format
			// characters or non-spacing marks are kept, as Integer code points. Which ones pass
			// depends on the runtime's Unicode data.
			for (int c = ranges[r]; c <= ranges[r + 1]; c++)
			{
				int t = Character.getType(c);
				if (Character.isDefined(c) && !Character.isLetterOrDigit(c) && !Character.isSpaceChar(c)
						&& t != Character.CONTROL && t != Character.FORMAT && t != Character.NON_SPACING_MARK)
					h.add(Integer.valueOf(c));
			}
			// The title is the Unicode block of the range's first code point, with underscores
			// turned into spaces; 0x21 gives "BASIC LATIN".
			String title = String.valueOf(Character.UnicodeBlock.of(ranges[r])).replace('_', ' ');
			list.add(new Item(new WordSet("", title, h.size(), h)));
		}
		return list;
	}
}
