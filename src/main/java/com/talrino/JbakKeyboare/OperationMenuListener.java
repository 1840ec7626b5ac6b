/*
 * Stores the table start picked in the menu under the current set store's key; a negative index is
 * ignored.
 */
package com.talrino.JbakKeyboare;

import com.talrino.dlg.ButtonCallback;
import com.talrino.dlg.DialogBuilder;
import com.talrino.e.TableLayouts;

final class OperationMenuListener implements ButtonCallback
{
	private SettingItem parent;
	
	OperationMenuListener(SettingItem parent)
	{
		this.parent = parent;
	}

	public final void onButtonClick(int which, DialogBuilder d)
	{
		if(which >= 0)
		{
			TableLayouts.setStart(parent.activity.settingsController.getSetStore(false).getKey(), which);
		}
	}
}
