/*
 * Each editor change is converted by LayoutRules.toDp and stored under the item's key; then
 * JbKbdView.keyHeight is refreshed from KeyboardSkin and the screen's keyboard is rebuilt.
 */
package com.talrino.JbakKeyboare;

import com.talrino.ctrl.EditorCallback;
import com.talrino.ctrl.IntEditor;
import com.talrino.drawers.LayoutRules;

/**
 * Stores the key height in pixels as a fraction of the display (kh_p or kh_l) and rebuilds the
 * preview keyboard.
 */
final class KeyHeightListener implements EditorCallback
{
	private SettingItem item;

	KeyHeightListener(SettingItem item)
	{
		this.item = item;
	}

	public final void onEditor(IntEditor editor)
	{
		AppPrefs.setFloat(item.prefKey, LayoutRules.toDp(item.activity, !item.landscape, editor.getValue()));
		JbKbdView.keyHeight = KeyboardSkin.getKeyHeight(item.getKbdMode());
		item.activity.applyKeyboard(item.getCurrentSet());
	}
}
