/*
 * Forwards a view's long click to the given KbdPopupMenu and returns its onItemLongClick result as
 * the handled flag.
 */
package com.talrino.JbakKeyboare;

import android.view.View;

final class LongClickDelegate implements View.OnLongClickListener 
{
	private KbdPopupMenu menu;

	LongClickDelegate(KbdPopupMenu menu) 
	{
		this.menu = menu;
	}

	@Override
	public final boolean onLongClick(View v) 
	{
		return menu.onItemLongClick(v);
	}

}
