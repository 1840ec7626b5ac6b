/*
 * Redraws every key of the settings preview whenever the letter-alignment dialog is closed by a
 * button.
 */
package com.talrino.JbakKeyboare;

import com.talrino.dlg.ButtonCallback;
import com.talrino.dlg.DialogBuilder;

/**
 * Redraws the preview once an EditFlagsMenu has stored a new letter alignment.
 */
final class AlignChangeListener implements ButtonCallback
{
	private SettingItem item;

	AlignChangeListener(SettingItem item)
	{
		this.item = item;
	}

	/**
	 * The redraw runs whatever which is, including a cancel.
	 */
	public final void onButtonClick(int which, DialogBuilder d)
	{
		item.activity.keyboardView.invalidateAllKeys();
	}
}
