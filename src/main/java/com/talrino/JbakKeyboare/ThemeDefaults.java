/*
 * Returns a fresh ThemeLoader built by KeyboardDesign for design 0 on each call.
 */
package com.talrino.JbakKeyboare;

/**
 * The skin used when a theme file cannot be read.
 */
final class ThemeDefaults
{
	static ThemeLoader get()
	{
		return KeyboardDesign.create(0);
	}
}
