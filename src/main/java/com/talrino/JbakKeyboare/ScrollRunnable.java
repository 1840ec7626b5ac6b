/*
 * Runnable that sets the popup menu's list selection to the position fixed at construction;
 * enabled is always set true.
 */
package com.talrino.JbakKeyboare;

final class ScrollRunnable implements Runnable
{
	ScrollRunnable(KbdPopupMenu popupMenu, int pos) 
	{
		menu = popupMenu;
		enabled = true;
		mPosition = pos;
	}

	private int mPosition;
	private KbdPopupMenu menu;

	private boolean enabled;

	@Override
	public final void run() 
	{
		(enabled ? menu.listView : null).setSelection(mPosition);
	}
}
