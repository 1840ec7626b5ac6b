/*
 * Shows the full browser description dialog when a view is clicked, and hands its button handling
 * to an OwnerBannerClickListener built from the stored OwnBannerManager.
 */
package com.talrino.JbakKeyboare;

import android.app.Activity;
import android.view.View;

import com.talrino.dlg.DialogBuilder;

/**
 * Shows the browser description dialog.
 */
final class BrowserDialogListener implements View.OnClickListener {
	private OwnBannerManager owner;

	BrowserDialogListener(OwnBannerManager owner) {
		this.owner = owner;
	}

	/**
	 * Called when a view has been clicked.
	 * 
	 * @param view
	 *            the view that was clicked
	 */
	@Override
	public final void onClick(View view) {
		// The clicked view's context must be an Activity, or this cast throws ClassCastException.
		DialogBuilder.create((Activity) view.getContext(), App.getStr(R.string.set_jbak_browser_desc_full),
				6).setButtonListener(new OwnerBannerClickListener(owner)).show();
	}
}
