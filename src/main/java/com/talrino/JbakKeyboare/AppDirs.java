package com.talrino.JbakKeyboare;

import java.io.File;

/**
 * Folders of the user's own files.
 */
final class AppDirs
{
	/** The folder that holds the user's keyboard layouts. */
	static File keyboardsDir() { return new File(ClipEditAction.getKeyboardDirectory()); }
}
