/*
 * Reopens the settings activity for the set picked from the list, found by its index in the
 * current set store; a negative index does nothing.
 */
package com.talrino.JbakKeyboare;

import com.talrino.store.WordSet;
import com.talrino.dlg.ButtonCallback;
import com.talrino.dlg.DialogBuilder;

final class SelectKeyboardListener implements ButtonCallback
{
	private SetKbdActivity activity;
	
	SelectKeyboardListener(SetKbdActivity parent)
	{
		activity = parent;
	}
	
	public final void onButtonClick(int which, DialogBuilder d)
	{
		if(which >= 0)
		{
			WordSet set = activity.settingsController.getSetStore(false).getSet(which);
			SetKbdActivity.start(d.getContext(), set.getKey());
		}
	}
}
