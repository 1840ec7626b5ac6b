/*
 * Each toggle writes the pref flag at once and then applies the table state through the item, so
 * the view follows right away.
 */
package com.talrino.JbakKeyboare;

import android.widget.CompoundButton;

/**
 * Stores whether the layout shows its smiley or symbol table, per orientation, and shows or hides
 * it.
 */
final class UseTableListener implements CompoundButton.OnCheckedChangeListener
{
	private SettingItem item;

	UseTableListener(SettingItem item)
	{
		this.item = item;
	}

	public final void onCheckedChanged(CompoundButton view, boolean checked)
	{
		// The flag is picked by table kind (smiley or symbol) and by the item's orientation.
		AppPrefs.setPrefFlag(AppPrefs.flagsFor(item.activity.hasSmileTable, item.landscape), checked);
		item.applyTable(checked, item.activity.hasSmileTable);
	}
}
