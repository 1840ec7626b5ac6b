/*
 * Applies the theme that ThemeItem.find returns for null to the settings screen.
 */
package com.talrino.JbakKeyboare;

import android.view.View;

/**
 * Goes back to the default skin.
 */
final class DefaultSkinListener implements View.OnClickListener
{
	private SettingItem item;

	DefaultSkinListener(SettingItem item)
	{
		this.item = item;
	}

	public final void onClick(View v)
	{
		item.applySkin(ThemeItem.find(null));
	}
}
