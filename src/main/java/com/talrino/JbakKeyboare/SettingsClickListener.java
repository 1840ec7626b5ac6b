/*
 * Opens input method screens from a preference: action 0 starts the system input method settings
 * through the owning JbKbdPreference, and action 1 shows the input method picker.
 */
package com.talrino.JbakKeyboare;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;

/**
 * Listener for preference button clicks.
 */
final class SettingsClickListener implements Preference.OnPreferenceClickListener {
	private JbKbdPreference owner;
	private int action;

	SettingsClickListener(JbKbdPreference owner, int action) {
		this.owner = owner;
		this.action = action;
	}

	/**
	 * Called when a Preference has been clicked.
	 * 
	 * @param preference
	 *            The Preference that was clicked.
	 * @return true if the click was handled.
	 */
	@Override
	public final boolean onPreferenceClick(Preference preference) {
		if (action == 0) {
			owner.startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
		} else if (action == 1) {
			// Opens the input method picker
			((InputMethodManager) owner.getSystemService(Context.INPUT_METHOD_SERVICE)).showInputMethodPicker();
		}
		// Any other action value does nothing, but the click is still reported as handled.
		return true;
	}
}
