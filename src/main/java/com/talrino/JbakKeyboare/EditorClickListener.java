/*
 * Handles the template editor's buttons: save, close, delete after a confirm dialog, and a button
 * that opens the clipboard menu. While that menu is open, its taps go to ClipMenuCallback, which
 * puts clips into the editor.
 */
package com.talrino.JbakKeyboare;

import android.content.DialogInterface;
import android.view.View;

import com.talrino.dlg.ButtonCallback;
import com.talrino.dlg.DialogBuilder;
import com.talrino.util.FileUtils;

/**
 * Buttons of the template editor: save, close, delete after confirming, and the menu that
 * inserts a clip.
 */
final class EditorClickListener implements View.OnClickListener, ButtonCallback
{
	private TplEditorActivity activity;

	EditorClickListener(TplEditorActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.tpl_save)
			activity.saveTemplate(false);
		else if (id == R.id.close)
			activity.finish();
		else if (id == R.id.delete)
			DialogBuilder.showWithListener(activity, activity.getString(R.string.tpl_delete, TemplateManager.current.file.getName()), this);
		else if (id == R.id.tpl_spec_options)
		{
			new ClipMenuHelper();
			if (KbdPopupMenu.activeMenu != null)
				KbdPopupMenu.activeMenu.clickCallback = new ClipMenuCallback(activity);
		}
	}

	@Override
	public final void onButtonClick(int which, DialogBuilder builder)
	{
		// Only the positive button deletes; any other button just closes the dialog.
		if (which == DialogInterface.BUTTON_POSITIVE)
		{
			// The template's file or folder and all its contents are deleted before the editor
			// closes.
			FileUtils.deleteRecursive(TemplateManager.current.file);
			activity.finish();
		}
	}
}
