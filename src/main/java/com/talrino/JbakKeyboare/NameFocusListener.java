/*
 * Runs on every focus change but writes only when the field gains focus. The text is trimmed
 * first, so leading blank lines never become the name.
 */
package com.talrino.JbakKeyboare;

import android.view.View;

/**
 * An empty name field that gets the focus proposes the first line of the text.
 */
final class NameFocusListener implements View.OnFocusChangeListener
{
	private TplEditorActivity activity;

	NameFocusListener(TplEditorActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus)
	{
		String text = activity.textEdit.getText().toString().trim();
		if (hasFocus && activity.nameEdit.length() == 0 && text.length() > 0)
			activity.nameEdit.setText(text.split("\n")[0]);
	}
}
