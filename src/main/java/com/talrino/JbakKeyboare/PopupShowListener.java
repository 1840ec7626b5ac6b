/*
 * Stores the chosen popup display option as bits 1 and 16 of the "popupSettings" integer, keeps
 * its other bits, and reloads the parent setting's table.
 */
package com.talrino.JbakKeyboare;

import com.talrino.dlg.ButtonCallback;
import com.talrino.dlg.DialogBuilder;
import com.talrino.util.FlagSet;

final class PopupShowListener implements ButtonCallback
{
	private SettingItem parent;

	PopupShowListener(SettingItem parent)
	{
		this.parent = parent;
	}

	public final void onButtonClick(int which, DialogBuilder d)
	{
		if (which >= 0)
		{
			// Index 0 sets bit 1, index 1 sets bit 16 and index 2 clears both.
			FlagSet flagset = new FlagSet(AppPrefs.getPopupSettings());
			flagset.setFlag(1, which == 0);
			flagset.setFlag(16, which == 1);
			AppPrefs.setInt("popupSettings", flagset.getBits());
			parent.reloadTable();
		}
	}
}
