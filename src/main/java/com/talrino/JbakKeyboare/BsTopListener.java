/*
 * Toggles the backspace-on-top option of the current layout and applies it as a new KeyboardId.
 */
package com.talrino.JbakKeyboare;

import android.widget.CompoundButton;

import com.talrino.text.TextFormat;

/**
 * Conv layout option: backspace on the top row.
 */
final class BsTopListener implements CompoundButton.OnCheckedChangeListener
{
	private SettingItem item;

	BsTopListener(SettingItem item)
	{
		this.item = item;
	}

	public final void onCheckedChanged(CompoundButton view, boolean checked)
	{
		KeyboardId current = item.getCurrentSet();
		TextFormat options = current.getOptions();
		options.backspaceOnTop = checked;
		// The new id is built from the current one with the changed options, and applySet takes it
		// in place of the old one.
		item.applySet(new KeyboardId(current).withOptions(options));
	}
}
