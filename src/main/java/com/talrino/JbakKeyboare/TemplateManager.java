/*
 * Holds edit state that is shared through the static current: the folder the panel lists, the
 * entry the editor opens, and whether a new entry is a folder. TemplatesPanel replaces current and
 * sets file before starting the editor, and refresh clears that state afterwards.
 */
package com.talrino.JbakKeyboare;

import java.io.File;
import java.io.FileInputStream;

/**
 * Templates are files under the keyboard's folder, one file a template, its name the file's name;
 * folders hold more of them. This is the templates panel's current folder and the template or
 * folder being edited.
 */
final class TemplateManager
{
	static TemplateManager current;
	File folder;
	/** The template or folder being edited, null for a new one */
	File file;
	/** A new entry is a folder */
	boolean folderMode;

	TemplateManager(File folder)
	{
		this.folder = folder;
		// Creates the folder and any missing parents; the result is not checked, so an existing
		// folder passes.
		folder.mkdirs();
	}

	final boolean isFolder()
	{
		// An existing entry's own kind wins, and folderMode only decides for a new one.
		return file != null ? file.isDirectory() : folderMode;
	}

	/** After an edit: nothing is being edited any more */
	final void refresh()
	{
		file = null;
		folderMode = false;
	}

	/** The text of a template file, or null when it cannot be read */
	static String readText(File file)
	{
		try {
			FileInputStream in = new FileInputStream(file);
			// The buffer is sized from the length up front, and read may return fewer bytes, hence
			// the loop. A file that shrank ends the loop early, and only the bytes read are
			// decoded, with the platform default charset.
			byte[] bytes = new byte[(int) file.length()];
			int read = 0;
			while (read < bytes.length)
			{
				int n = in.read(bytes, read, bytes.length - read);
				if (n < 0)
					break;
				read += n;
			}
			in.close();
			return new String(bytes, 0, read);
		} catch (Throwable e) {
			KeyboardUtils.logError(e);
		}
		return null;
	}
}
