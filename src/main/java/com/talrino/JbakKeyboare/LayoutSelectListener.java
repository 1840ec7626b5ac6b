/*
 * Dialog callback in which a non-negative choice indexes Language.allKeyboards for
 * SetKbdActivity.layoutLanguage and hands that KeyboardId to the SettingItem's applySet.
 */
package com.talrino.JbakKeyboare;

import com.talrino.dlg.ButtonCallback;
import com.talrino.dlg.DialogBuilder;

/**
 * Applies and stores the chosen layout of the shown language.
 */
final class LayoutSelectListener implements ButtonCallback
{
	private SettingItem item;

	LayoutSelectListener(SettingItem item)
	{
		this.item = item;
	}

	public final void onButtonClick(int which, DialogBuilder d)
	{
		if (which >= 0)
			item.applySet((KeyboardId) Language.allKeyboards(SetKbdActivity.layoutLanguage).get(which));
	}
}
