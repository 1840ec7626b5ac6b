/*
 * Confirms a preference reset: only the positive button calls JbKbdPreference.reset, and any other
 * button does nothing here.
 */
package com.talrino.JbakKeyboare;

import android.content.DialogInterface;

/**
 * Runs the preference reset when the positive button is clicked.
 */
final class ResetDialogListener implements DialogInterface.OnClickListener {
	/**
	 * This method will be invoked when a button in the dialog is clicked.
	 * 
	 * @param dialog
	 *            the dialog that received the click
	 * @param which
	 *            the button that was clicked
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			JbKbdPreference.reset();
		}
	}
}
