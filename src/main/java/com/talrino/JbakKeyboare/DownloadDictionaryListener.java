/*
 * Starts a forced download of dictionaries for the language currently shown in the layout
 * settings.
 */
package com.talrino.JbakKeyboare;

import android.view.View;

/**
 * Starts the dictionary download for the language shown in the settings.
 */
final class DownloadDictionaryListener implements View.OnClickListener
{
	public final void onClick(View v)
	{
		DictionaryDownloader.getInstance().getDictionaryState(true, SetKbdActivity.layoutLanguage);
	}
}
