/*
 * Closes the open popup menu while the keyboard service exists and is active; otherwise, including
 * when no service instance exists, it asks ServiceJbKbd to show the menu.
 */
package com.talrino.JbakKeyboare;

import android.view.View;

/**
 * Closes the active popup menu, or else shows the menu.
 */
final class ToggleClickListener implements View.OnClickListener {
	/**
	 * Called when a view has been clicked.
	 */
	@Override
	public final void onClick(View view) {
		if (KbdPopupMenu.activeMenu != null && ServiceJbKbd.instance != null && ServiceJbKbd.isActive()) {
			KbdPopupMenu.activeMenu.closeMenu();
		} else {
			ServiceJbKbd.showMenu();
		}
	}
}
