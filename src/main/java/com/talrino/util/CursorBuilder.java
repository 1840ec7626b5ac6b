/*
 * Stores flags and items, and build wraps an array cursor according to the flags.
 */
package com.talrino.util;

/**
 * Builds a cursor over items. Flags as in Sequencer: 4 random order, 2 mirrored, 1 cycling.
 */
public class CursorBuilder
{
	private int flags;
	private Object[] items;

	public final CursorBuilder setItems(int flags, Object[] items)
	{
		this.flags = flags;
		this.items = items;
		return this;
	}

	public final Cursor build()
	{
		Cursor cursor = Cursors.ofArray(items);
		// Wrappers apply in a fixed order: random first, then mirrored, then cycling outermost.
		// Flags 7 applies all three.
		if (FlagSet.hasBits(flags, 4)) cursor = cursor.random();
		if (FlagSet.hasBits(flags, 2)) cursor = cursor.mirrored();
		if (FlagSet.hasBits(flags, 1)) cursor = cursor.cycling();
		return cursor;
	}
}
