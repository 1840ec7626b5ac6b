/*
 * Saves the edited autocomplete padding to ac_padding and redraws the preview's suggestion strip.
 */
package com.talrino.JbakKeyboare;

import com.talrino.ctrl.EditorCallback;
import com.talrino.ctrl.IntEditor;

/**
 * Stores ac_padding and redraws the preview suggestions.
 */
final class AutocompletePaddingListener implements EditorCallback
{
	private SettingItem item;

	AutocompletePaddingListener(SettingItem item)
	{
		this.item = item;
	}

	public final void onEditor(IntEditor editor)
	{
		AppPrefs.setInt("ac_padding", editor.getValue());
		// The redraw comes after the store, so the strip picks up the new padding.
		item.activity.updateCandidates();
	}
}
