/*
 * Each editor change is written to prefs at once under the current group's key, then
 * settingsController.reopenEditor() is called.
 */
package com.talrino.JbakKeyboare;

import com.talrino.ctrl.EditorCallback;
import com.talrino.ctrl.IntEditor;

/**
 * Stores the column count of the symbol or smiley table and shows the table again.
 */
final class TableColumnsListener implements EditorCallback
{
	private SettingItem item;

	TableColumnsListener(SettingItem item)
	{
		this.item = item;
	}

	public final void onEditor(IntEditor editor)
	{
		// The group _symbols uses place 2, and any other group, smileys included, uses place 1.
		int place = "_symbols".equals(item.activity.symbolGroup) ? 2 : 1;
		AppPrefs.setInt(AppPrefs.symbolsGroupName(place, "pref_table_columns"), editor.getValue());
		item.activity.settingsController.reopenEditor();
	}
}
