/*
 * Writes the chosen popup style into bit 4 of "popupSettings". Bits 1 and 16, which
 * PopupShowListener writes, stay as they were, and the parent's table is then reloaded.
 */
package com.talrino.JbakKeyboare;

import com.talrino.dlg.ButtonCallback;
import com.talrino.dlg.DialogBuilder;
import com.talrino.util.FlagSet;

final class PopupStyleListener implements ButtonCallback
{
	private SettingItem parent;

	PopupStyleListener(SettingItem parent)
	{
		this.parent = parent;
	}

	public final void onButtonClick(int which, DialogBuilder d)
	{
		if (which >= 0)
		{
			// Index 1, the light style, sets bit 4.
			FlagSet flagset = new FlagSet(AppPrefs.getPopupSettings());
			flagset.setFlag(4, which == 1);
			AppPrefs.setInt("popupSettings", flagset.getBits());
			parent.reloadTable();
		}
	}
}
