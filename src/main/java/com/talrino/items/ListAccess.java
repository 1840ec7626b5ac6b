/*
 * Offers two ways to read a holder by index: itemAt throws on a bad index as ArrayList.get does,
 * while valueAt returns null.
 */
package com.talrino.items;

/**
 * Reads from an ItemsHolder by position.
 */
public final class ListAccess
{
	private ListAccess()
	{
	}

	public static Object itemAt(ItemsHolder holder, int index)
	{
		return holder.get(index);
	}

	/** Null when index is outside the holder. */
	public static Object valueAt(ItemsHolder holder, int index)
	{
		return index >= 0 && index < holder.size() ? holder.get(index) : null;
	}
}
