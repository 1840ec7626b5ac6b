/*
 * Writes the popup size choice into the popup flag bits and refreshes the preview. Index 2 sets
 * flag 2, index 1 sets flag 8, and index 0 clears both, matching how buildView reads them back.
 */
package com.talrino.JbakKeyboare;

import com.talrino.dlg.ButtonCallback;
import com.talrino.dlg.DialogBuilder;
import com.talrino.util.FlagSet;

final class PopupSettingsListener implements ButtonCallback
{
	private SettingItem parent;
	
	PopupSettingsListener(SettingItem parent)
	{
		this.parent = parent;
	}

	public final void onButtonClick(int which, DialogBuilder d)
	{
		if(which >= 0)
		{
			FlagSet flagset = new FlagSet(AppPrefs.getPopupSettings());
			flagset.setFlag(2, which == 2);
			flagset.setFlag(8, which == 1);
			AppPrefs.setInt("popupSettings", flagset.getBits());
			parent.reloadTable();
		}
	}
}
