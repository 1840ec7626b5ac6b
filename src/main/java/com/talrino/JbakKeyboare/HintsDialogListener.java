/*
 * Acts on the hint-options list: position 0 clears the hints, and any other position disables
 * them.
 */
package com.talrino.JbakKeyboare;

import android.content.DialogInterface;

/**
 * Clears the hints for the first item, else calls the hint list action.
 */
final class HintsDialogListener implements DialogInterface.OnClickListener {
	/**
	 * This method will be invoked when a button in the dialog is clicked.
	 * 
	 * @param dialog
	 *            the dialog that received the click
	 * @param which
	 *            the button that was clicked (ex. dialog.BUTTON1) or the position of the item
	 *            clicked
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// which is the tapped item's position in the list.
		if (which == 0) {
			HintManager.getInstance().clearHints();
		} else {
			HintManager.getInstance().disableHints();
		}
	}

}
