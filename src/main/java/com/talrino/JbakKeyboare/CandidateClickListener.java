/*
 * Forwards every click on a candidate view to JbCandView.onCandidateClick with the clicked view,
 * keeping no state beyond the JbCandView given at construction.
 */
package com.talrino.JbakKeyboare;

import android.view.View;

/**
 * Handles candidate view interactions.
 */
final class CandidateClickListener implements View.OnClickListener {
	private JbCandView candView;

	CandidateClickListener(JbCandView candView) {
		this.candView = candView;
	}

	/**
	 * Called when a view has been clicked.
	 * 
	 * @param v
	 *            the view that was clicked
	 */
	@Override
	public final void onClick(View v) {
		candView.onCandidateClick(v);
	}
}
