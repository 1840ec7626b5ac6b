/*
 * Toggles the digit row of the current layout and applies the changed options as a new KeyboardId.
 */
package com.talrino.JbakKeyboare;

import android.widget.CompoundButton;

import com.talrino.text.TextFormat;

/**
 * Conv layout option: a row of digits.
 */
final class DigitsRowListener implements CompoundButton.OnCheckedChangeListener
{
	private SettingItem item;

	DigitsRowListener(SettingItem item)
	{
		this.item = item;
	}

	public final void onCheckedChanged(CompoundButton view, boolean checked)
	{
		KeyboardId current = item.getCurrentSet();
		TextFormat options = current.getOptions();
		// The option is stored as 1 or 0, not as a boolean.
		options.digitsRow = checked ? 1 : 0;
		item.applySet(new KeyboardId(current).withOptions(options));
	}
}
