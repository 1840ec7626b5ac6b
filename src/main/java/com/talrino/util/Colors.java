/*
 * Colour values as ARGB ints with alpha in the top byte, and helpers that build palette cursors or
 * derive a contrasting colour.
 */
package com.talrino.util;

/**
 * Colour constants and helpers for the drawers.
 */
public final class Colors
{
	public static final int DEFAULT = 0xffffffff;
	public static final int accent = 0xff33b5e5;
	public static final int shadow = 0x88000000;
	public static final int positive = 0xff00aa00;
	public static final int negative = 0xffcc0000;
	public static final int ACCENT_COLOR = accent;
	public static final int DEFAULT_COLOR = DEFAULT;
	public static final int FALLBACK_COLOR = 0xff888888;
	public static final Integer[] palette = { 0xff00ffff, 0xffff0000, 0xffffff00, 0xff00ff00, 0xff0000ff, 0xffff00ff, 0xffff8800 };

	/** Replaces the alpha of color: withAlpha(0xff123456, 0x44) gives 0x44123456. */
	public static int withAlpha(int color, int alpha) { return (color & 0xffffff) | (alpha << 24); }

	/** Black for a light color, white for a dark one. */
	public static int contrast(int color)
	{
		// For 0xff336699 the sum is (15249 + 59874 + 17442) / 1000 = 92, which is at most 127, so
		// the result is white. Alpha plays no part.
		int luma = (299 * ((color >> 16) & 0xff) + 587 * ((color >> 8) & 0xff) + 114 * (color & 0xff)) / 1000;
		return luma > 127 ? 0xff000000 : 0xffffffff;
	}

	/** The colors in order, once. */
	public static Cursor palette(Integer... colors) { return Cursors.ofArray(colors); }

	public static Cursor arrayOf(Integer... colors) { return palette(colors); }

	/**
	 * The palette field is passed as the varargs array, so the cursor runs over its seven colours.
	 */
	public static Cursor defaultPalette() { return palette(palette); }

	public static int defaultColor() { return DEFAULT; }
}
