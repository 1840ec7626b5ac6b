/*
 * Picks a long-press action from the KeyItem tag of a candidate view: a password menu in one
 * candidate state, word suggestions for Suggestion payloads, or the normal click handler for
 * negative key codes.
 */
package com.talrino.JbakKeyboare;

import android.view.View;

import com.talrino.dict.ExtendedSuggestion;
import com.talrino.dict.Suggestion;

/**
 * Handles candidate long presses.
 */
final class CandidateLongClickListener implements View.OnLongClickListener {
	private JbCandView candView;

	/**
	 * Handles candidate long presses.
	 * 
	 * @param candView
	 *            the current candidate view
	 */
	CandidateLongClickListener(JbCandView candView) {
		this.candView = candView;
	}

	/**
	 * Called when a view has been clicked and held.
	 * 
	 * @param v
	 *            The view that was clicked and held.
	 * 
	 * @return always true
	 */
	@Override
	public final boolean onLongClick(View v) {
		// A view without a KeyItem tag does nothing, yet the press is still reported as consumed.
		if (v.getTag() instanceof KeyItem) {
			KeyItem item = (KeyItem) v.getTag();
			if ((candView.mCandState == 3) && (item.code == 4)) {
				KbdPopupMenu.showPasswordMenu((ExtendedSuggestion) item.payload);
			} else if (item.payload instanceof Suggestion) {
				KbdPopupMenu.showWordSuggestions((Suggestion) item.payload);
			} else if (item.code < 0) {
				// Negative codes whose payload is not a Suggestion fall back to the candidate
				// view's ordinary click listener.
				candView.mClickListener.onClick(v);
			}
		}
		return true;
	}
}
