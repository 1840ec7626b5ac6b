/*
 * Forwards a dialog button click to DlgActivity, with the builder's host activity and the button
 * id.
 */
package com.talrino.dlg;

final class ActivityClickRelay implements ButtonCallback {
	ActivityClickRelay() {
	}

	@Override
	public final void onButtonClick(int which, DialogBuilder builder) {
		DlgActivity.handleButtonClick(builder.getActivity(), which);
	}
}
