/*
 * Writes the checkbox state into flag 1 of the shared KeyboardResources instance. It then redraws
 * every key of the settings activity's keyboard view, so the preview shows the change at once.
 */
package com.talrino.JbakKeyboare;

import android.widget.CompoundButton;

import com.talrino.keyboard.KeyboardResources;

/**
 * Flag 1 of the key label settings: one font for small and upper letters.
 */
final class OneFontListener implements CompoundButton.OnCheckedChangeListener
{
	private SettingItem item;

	OneFontListener(SettingItem item)
	{
		this.item = item;
	}

	public final void onCheckedChanged(CompoundButton view, boolean checked)
	{
		KeyboardResources.getInstance().setFlag(1, checked);
		item.activity.keyboardView.invalidateAllKeys();
	}
}
