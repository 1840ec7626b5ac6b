package com.talrino.ctrl;

import com.talrino.JbakKeyboare.AppPrefs;
import com.talrino.dlg.ButtonCallback;
import com.talrino.dlg.DialogBuilder;
import com.talrino.store.WordSet;
import com.talrino.store.WordSetStore;

final class UserSetResultListener implements ButtonCallback {
	private UserSetEditor owner;

	UserSetResultListener(UserSetEditor owner) {
		this.owner = owner;
	}

	@Override
	public final void onButtonClick(int code, DialogBuilder dlg) {
		// Code -2 closes the activity. Any other code creates a set from the entered text, stores
		// it and opens it.
		if (code == -2)
			owner.getActivity().finish();
		else {
			WordSetStore ss = AppPrefs.getSymbolsGroup(owner.symbolsMode);
			WordSet set = ss.createSet(dlg.getText((byte) 6));
			owner.userSetName = set.getKey();
			ss.updateSet(set);
			owner.showEditor(owner.symbolsMode);
		}
	}
}
