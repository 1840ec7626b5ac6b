/*
 * setItems returns this builder, so the cast back to ColorSequence always holds.
 */
package com.talrino.util;

/**
 * A CursorBuilder over colors.
 */
public final class ColorSequence extends CursorBuilder
{
	public final ColorSequence withColors(int flags, Integer[] colors) { return (ColorSequence) setItems(flags, colors); }
}
