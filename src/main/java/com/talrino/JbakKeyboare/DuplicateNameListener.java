/*
 * Whatever button closes the duplicate-title message, the create-set dialog reopens for the same
 * kind of group, symbol or not.
 */
package com.talrino.JbakKeyboare;

import com.talrino.dlg.ButtonCallback;
import com.talrino.dlg.DialogBuilder;

final class DuplicateNameListener implements ButtonCallback
{
	private AddSetDialogListener parent;
	
	DuplicateNameListener(AddSetDialogListener parent)
	{
		this.parent = parent;
	}
	
	public final void onButtonClick(int which, DialogBuilder d)
	{
		SetKbdActivity.showCreateDialog(d.getContext(), parent.isSymbol);
	}
}
