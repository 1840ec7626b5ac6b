/*
 * Trims a sorted SuggestionList to what the suggestion bar's rows can show.
 */
package com.talrino.dict;

public final class SuggestionUtils
{
	/** Suggestions that one row of the bar holds */
	private static final int ROW_SIZE = 5;

	/** Sorts the list and keeps what the given number of bar rows hold */
	public static void prepare(SuggestionList list, int rows)
	{
		list.sort();
		// Five per row, so 2 rows keep the 10 best and 0 rows empty the list.
		while (list.size() > rows * ROW_SIZE)
			list.remove(list.size() - 1);
	}
}
