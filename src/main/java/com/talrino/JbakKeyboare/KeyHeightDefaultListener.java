/*
 * Resets a key height setting: removes its stored value, shows in the editor the height
 * KeyboardSkin gives for the item's mode, updates JbKbdView.keyHeight and rebuilds the settings
 * screen's keyboard with that height.
 */
package com.talrino.JbakKeyboare;

import android.view.View;

/**
 * Drops the stored key height, so the default applies, and shows it in the editor.
 */
final class KeyHeightDefaultListener implements View.OnClickListener
{
	private SettingItem item;

	KeyHeightDefaultListener(SettingItem item)
	{
		this.item = item;
	}

	public final void onClick(View v)
	{
		AppPrefs.getOrOpenPrefs().edit().remove(item.prefKey).commit();
		// The listener is detached so showing the default does not store it again.
		item.sizeEditor.setListener(null);
		item.sizeEditor.setValue(KeyboardSkin.getKeyHeight(item.getKbdMode()));
		item.sizeEditor.setListener(new KeyHeightListener(item));
		JbKbdView.keyHeight = KeyboardSkin.getKeyHeight(item.getKbdMode());
		item.activity.applyKeyboard(item.getCurrentSet());
	}
}
