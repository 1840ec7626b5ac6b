/*
 * Drives the language control of a SettingItem. onClick lists the label of every language in a
 * dialog and passes this object as the callback. onButtonClick then applies the picked language's
 * keyboard to the item's activity and refreshes it.
 */
package com.talrino.JbakKeyboare;

import android.view.View;

import com.talrino.dlg.ButtonCallback;
import com.talrino.dlg.DialogBuilder;

/**
 * The language name opens the list of languages; the chosen one is shown in the preview and its
 * rows.
 */
final class LangClickListener implements View.OnClickListener, ButtonCallback
{
	private SettingItem item;

	LangClickListener(SettingItem item)
	{
		this.item = item;
	}

	public final void onClick(View v)
	{
		LanguageList langs = Language.all();
		String[] labels = new String[langs.size()];
		for (int i = 0; i < labels.length; i++)
			labels[i] = langs.get(i).label();
		DialogBuilder.showList(item.activity, App.getStr(R.string.lang), this, labels);
	}

	public final void onButtonClick(int which, DialogBuilder builder)
	{
		// A negative which counts as no choice. A non-negative one indexes Language.all() in the
		// same order the labels were built.
		if (which >= 0)
		{
			item.activity.applyKeyboard(Language.keyboardFor(Language.all().get(which).code));
			item.activity.refreshLanguage();
		}
	}
}
