/*
 * A popup menu whose symbol cells forward clicks to the running keyboard service, while every
 * other tagged item falls back to KbdPopupMenu's own handling.
 */
package com.talrino.JbakKeyboare;

import android.view.View;

final class SymbolPopupMenu extends KbdPopupMenu
{
	SymbolPopupMenu(Integer id)
	{
		super(null, id);
	}
	
	@Override
	protected final void onItemTagClick(View v)
	{
		// Only views placed directly in gridScroll count as symbol cells. The menu closes first,
		// then the symbol is handed to the live service.
		boolean smilesClicked = v != null && v.getParent() == gridScroll;
		if (smilesClicked)
		{
			closeMenu();
			// With no service or no handler the menu still closes and the click is dropped.
			if(ServiceJbKbd.instance != null && ServiceJbKbd.instance.popupHandler != null)
				ServiceJbKbd.instance.popupHandler.onSymbolClick(v);
			return;
		}
		super.onItemTagClick(v);
	}
}
