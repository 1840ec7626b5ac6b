/*
 * On the positive button, reads the panel's selected index, looks up that item's name and opens a
 * delete confirmation, passing itself so ItemDeleteClickListener reaches the same panel.
 */
package com.talrino.JbakKeyboare;

import android.content.DialogInterface;

import com.talrino.dlg.ButtonCallback;
import com.talrino.dlg.DialogBuilder;

final class ItemDeleteListener implements ButtonCallback {
	final KbdPopupMenu panel;
	
	ItemDeleteListener(KbdPopupMenu menu){panel = menu;}	
	@Override
	public void onButtonClick(int which, DialogBuilder dialog) {
		if(which == DialogInterface.BUTTON_POSITIVE){
			int itemIndex = (Integer) panel.selectedIndex;
			
			ThemeManager.showDeleteDialog(dialog.getContext(), 
					panel.getSettings().getItemName(itemIndex), new ItemDeleteClickListener(this));
		}
	}
}
