package com.talrino.ctrl;

import android.content.DialogInterface;

import com.talrino.JbakKeyboare.SetKbdActivity;
import com.talrino.dlg.ButtonCallback;
import com.talrino.dlg.DialogBuilder;
import com.talrino.store.WordSet;
import com.talrino.store.WordSetStore;

final class ModeDialogListener implements ButtonCallback {
	private UserSetEditor owner;

	ModeDialogListener(UserSetEditor owner) {
		this.owner = owner;
	}

	@Override
	public final void onButtonClick(int code, DialogBuilder dlg) {
		// Two steps. In mode 1, the positive button moves to mode 1000 and shows the set list. In
		// mode 1000 the code is the chosen set index; that set gets the pending item and is then
		// opened.
		switch (owner.mode) {
		case 1:
			if (code == DialogInterface.BUTTON_POSITIVE) {
				owner.mode = 1000;
				owner.getActivity().showUserSets(owner.dialogListener);
			}
			break;
		case 1000:
			WordSetStore store = owner.getSetStore( true);
			WordSet set = store.getSet(code);
			set.getStrings().addItem(owner.pendingItem, false);
			store.updateSet(set);
			SetKbdActivity.start(dlg.getContext(), set.getKey());
			break;
		}
	}
}
