/*
 * Confirmation callback that removes the current set from the primary store, saves the store and
 * closes the activity if it is still present; it does this for any button code.
 */
package com.talrino.ctrl;

import com.talrino.dlg.ButtonCallback;
import com.talrino.dlg.DialogBuilder;

final class UserSetDeleteListener implements ButtonCallback {
	private UserSetEditor owner;

	UserSetDeleteListener(UserSetEditor owner) {
		this.owner = owner;
	}

	@Override
	public final void onButtonClick(int code, DialogBuilder dlg) {
		owner.getSetStore(true)
				.removeSet(owner.getCurrentSet());
		owner.getSetStore(true).save();
		if (owner.getActivity() != null)
			owner.getActivity().finish();
	}
}
