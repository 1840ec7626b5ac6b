/*
 * Applies the skin picked in a dialog: a non-negative which indexes activity.themes, and any
 * negative value is ignored.
 */
package com.talrino.JbakKeyboare;

import com.talrino.dlg.ButtonCallback;
import com.talrino.dlg.DialogBuilder;

final class SkinSelectListener implements ButtonCallback
{
	private SettingItem item;

	SkinSelectListener(SettingItem item)
	{
		this.item = item;
	}

	public final void onButtonClick(int which, DialogBuilder d)
	{
		if (which >= 0)
			item.applySkin(item.activity.themes.get(which));
	}
}
