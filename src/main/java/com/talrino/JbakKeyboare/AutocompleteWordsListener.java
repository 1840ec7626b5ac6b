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
		PropertyList options = KeyboardSettings.completionOptions;
		String[] labels = new String[options.size2()];
		for (int i = 0; i < labels.length; i++)
			labels[i] = App.getStr(((Integer) options.getValueAt(i)).intValue());
		DialogBuilder.showList(item.activity, App.getStr(R.string.set_autocomplete_panel), this, labels);
	}

	public final void onButtonClick(int which, DialogBuilder builder)
	{
		if (which >= 0)
		{
			PropertyList options = KeyboardSettings.completionOptions;
			AppPrefs.setInt("pref_autocomplete_words", ((Integer) options.getKeyAt(which)).intValue());
			item.completeWordsView.setText(((Integer) options.getValueAt(which)).intValue());
			item.activity.updateCandidates();
		}
	}
}
