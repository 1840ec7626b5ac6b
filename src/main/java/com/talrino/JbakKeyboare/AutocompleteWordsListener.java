/*
 * Opens the word-count options for autocomplete, stores the key chosen under
 * pref_autocomplete_words, shows its label and redraws the suggestions.
 */
package com.talrino.JbakKeyboare;

import android.view.View;

import com.talrino.dlg.ButtonCallback;
import com.talrino.dlg.DialogBuilder;
import com.talrino.util.PropertyList;

/**
 * Chooses pref_autocomplete_words from KeyboardSettings.completionOptions.
 */
final class AutocompleteWordsListener implements View.OnClickListener, ButtonCallback
{
	private SettingItem item;

	AutocompleteWordsListener(SettingItem item)
	{
		this.item = item;
	}

	public final void onClick(View v)
	{
		item.showOptions(KeyboardSettings.completionOptions, this);
	}

	public final void onButtonClick(int which, DialogBuilder builder)
	{
		// Only list positions, which are never negative, store a value.
		if (which >= 0)
		{
			PropertyList options = KeyboardSettings.completionOptions;
			AppPrefs.setInt("pref_autocomplete_words", ((Integer) options.getKeyAt(which)).intValue());
			// The key and the label come from the same index of the option list.
			item.completeWordsView.setText(((Integer) options.getValueAt(which)).intValue());
			item.activity.updateCandidates();
		}
	}
}
