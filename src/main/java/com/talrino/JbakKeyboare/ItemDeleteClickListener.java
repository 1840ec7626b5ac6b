/*
 * Deletes the menu's selected item from its settings once the confirmation is clicked. It then
 * rebuilds the panel's items from those settings and calls rebuildItems.
 */
package com.talrino.JbakKeyboare;

import android.content.DialogInterface;

final class ItemDeleteClickListener implements DialogInterface.OnClickListener{
	
	private ItemDeleteListener listener;
	ItemDeleteClickListener(ItemDeleteListener deleteListener){ listener = deleteListener; }
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		listener.panel.getSettings().removeItem(
				(Integer) listener.panel.selectedIndex);
		
		listener.panel.items = listener.panel.buildItems(listener.panel.getSettings());
		listener.panel.rebuildItems();			
	}
}
