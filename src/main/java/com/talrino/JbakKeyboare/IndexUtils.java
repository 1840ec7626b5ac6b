/*
 * Merges "not found" results, where any negative index counts as missing.
 */
package com.talrino.JbakKeyboare;

/**
 * Helpers for indexes where -1 means "not found".
 */
final class IndexUtils
{
	/**
	 * The smaller of two found indexes. When neither was found, -1 if allowNone is set, else
	 * none.
	 */
	static int minIndex(int a, int b, boolean allowNone, int none)
	{
		if (a < 0 && b < 0) return allowNone ? -1 : none;
		// Example: minIndex(5, -1, false, 9) is 5, minIndex(5, 3, false, 9) is 3, and minIndex(-1,
		// -1, false, 9) is 9.
		return a < 0 ? b : b < 0 ? a : Math.min(a, b);
	}
}
