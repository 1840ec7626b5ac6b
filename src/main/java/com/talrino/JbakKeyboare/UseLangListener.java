/*
 * Passes the switch state to the language of SetKbdActivity.layoutLanguage, and turns the switch
 * back when setEnabled returns false.
 */
package com.talrino.JbakKeyboare;

import android.widget.CompoundButton;

/**
 * Enables the shown language for input; the last enabled language cannot be disabled.
 */
final class UseLangListener implements CompoundButton.OnCheckedChangeListener
{
	public final void onCheckedChanged(CompoundButton view, boolean checked)
	{
		if (!Language.byCode(SetKbdActivity.layoutLanguage).setEnabled(checked))
			view.setChecked(!checked);
	}
}
