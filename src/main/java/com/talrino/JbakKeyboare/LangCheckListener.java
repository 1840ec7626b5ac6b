/*
 * Applies a language checkbox toggle and flips the box back when the language refuses the change,
 * such as disabling the last enabled language.
 */
package com.talrino.JbakKeyboare;

import android.widget.CompoundButton;

final class LangCheckListener implements CompoundButton.OnCheckedChangeListener {

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		Language lang = (Language) buttonView.getTag();
		if (!lang.setEnabled(isChecked)) {
			buttonView.setChecked(!isChecked);
		}
	}

}
