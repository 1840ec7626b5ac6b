/*
 * Builds a popup menu from TemplateManager.current's folder and serves as both its tap and
 * long-press callback. Opening a folder replaces current.folder and rebuilds the menu, so the
 * panel walks down the tree. A long press hands the entry to TplEditorActivity through
 * current.file.
 */
package com.talrino.JbakKeyboare;

import java.io.File;
import java.util.Arrays;

/**
 * The templates panel: lists the templates and folders of the current folder. A tap inserts a
 * template or opens a folder, a long press opens it in the editor.
 */
final class TemplatesPanel implements ActionHandler
{
	static TemplatesPanel instance;

	TemplatesPanel()
	{
		instance = this;
		// Each new panel starts at the root templates folder, discarding any earlier folder and
		// edit state.
		TemplateManager.current = new TemplateManager(new File(KeyboardUtils.getKeyboardDirectory(), "templates"));
	}

	final void show()
	{
		File[] files = TemplateManager.current.folder.listFiles();
		// listFiles gives null when the folder is missing or unreadable, and an empty list is
		// shown instead.
		if (files == null)
			files = new File[0];
		// Sorted by path name, with folders and files mixed together.
		Arrays.sort(files);
		KbdPopupMenu menu = new KbdPopupMenu();
		menu.buildMenu(App.getStr(R.string.mm_templates), new ObjectList(KeyItem.createKey(6), KeyItem.createKey(7)), null);
		for (int i = 0; i < files.length; i++)
			menu.addItem(new KeyItem(files[i].isDirectory() ? files[i].getName() + File.separator : files[i].getName(), i, files[i]));
		menu.longClickCallback = this;
		menu.setCallback(this);
	}

	/** On: the entry the editor creates next is a folder */
	final void setEditMode(boolean folder)
	{
		TemplateManager.current.folderMode = folder;
	}

	/** code is the entry's index on a tap, -1 on a long press */
	@Override
	public void handle(int code, KeyItem item)
	{
		File file = (File) item.payload;
		if (code < 0)
		{
			TemplateManager.current.file = file;
			KeyboardUtils.startActivity(TplEditorActivity.class, App.getContext());
		}
		else if (file.isDirectory())
		{
			TemplateManager.current.folder = file;
			show();
		}
		else
			ServiceJbKbd.instance.pasteText(TemplateManager.readText(file));
	}
}
