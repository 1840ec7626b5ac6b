/*
 * Detaches a popup menu while remembering its first visible list position; restore() reattaches it
 * through the service, reloads it and scrolls back.
 */
package com.talrino.JbakKeyboare;

import com.talrino.util.ViewUtils;

final class ScrollState
{
	KbdPopupMenu menu;
	ScrollState(KbdPopupMenu popupMenu)
	{
		menu = popupMenu;
		
		if (KbdPopupMenu.activeMenu == menu)
			KbdPopupMenu.activeMenu = null;
		firstPosition = menu.listView.getFirstVisiblePosition();

		ViewUtils.removeFromParent(menu.rootView);
		
		KbdPopupMenu.sharedView = null;
	}
	
	int firstPosition;
	
	public final void restore()
	{

		KbdPopupMenu.activeMenu = menu;
		ServiceJbKbd.instance.attachMenu(menu.rootView, menu);
		
		// Posted 100 ms later, so it runs after reloadItems below has returned.
		menu.listView.postDelayed(new ScrollRestorer(this), 100L);
		menu.reloadItems();
	}
}
