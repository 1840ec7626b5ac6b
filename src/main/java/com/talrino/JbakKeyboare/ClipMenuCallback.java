/*
 * Handles taps in the clipboard menu while the template editor is open. Items whose code is not 22
 * go back to the active menu's handleTag. A clip either replaces the editor's whole text when a
 * clip is being edited, or replaces the selection.
 */
package com.talrino.JbakKeyboare;

import android.widget.EditText;

/**
 * Taps in the clipboard menu while the template editor is open: a clip is shown in a read-only
 * editor and inserted at the cursor otherwise; the menu's own buttons act as usual.
 */
final class ClipMenuCallback implements ActionHandler
{
	private TplEditorActivity activity;

	ClipMenuCallback(TplEditorActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void handle(int code, KeyItem item)
	{
		if (item == null || item.code != 22)
		{
			if (KbdPopupMenu.activeMenu != null)
				KbdPopupMenu.activeMenu.handleTag(item, null);
			return;
		}
		String text = KeyboardUtils.getEditorInstance().getClipText(item.lastValue);
		EditText edit = activity.textEdit;
		// clipId above -1 means the editor holds a clip: its id is updated to the tapped one and
		// the whole text is replaced.
		if (activity.clipId > -1)
		{
			activity.clipId = item.lastValue;
			edit.setText(text);
		}
		else if (text != null)
		{
			// With no selection both ends are -1 and the clip goes to the start.
			int start = Math.max(Math.min(edit.getSelectionStart(), edit.getSelectionEnd()), 0);
			// The end is never before start, so with no selection the range is empty and the clip
			// is inserted at start.
			edit.getText().replace(start, Math.max(Math.max(edit.getSelectionStart(), edit.getSelectionEnd()), start), text);
		}
	}
}
