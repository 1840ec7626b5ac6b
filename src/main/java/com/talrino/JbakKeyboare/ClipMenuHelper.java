/*
 * Opening the helper shows the keyboard's clipboard menu; the caller then sets its click callback.
 */
package com.talrino.JbakKeyboare;

/**
 * Opens the clipboard menu on the keyboard, whose taps the editor then takes.
 */
final class ClipMenuHelper
{
	ClipMenuHelper()
	{
		KbdPopupMenu.showClipboard();
	}
}
