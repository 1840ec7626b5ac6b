package com.talrino.ctrl;

import android.content.DialogInterface;

import com.talrino.dlg.ButtonCallback;
import com.talrino.dlg.DialogBuilder;
import com.talrino.store.WordSet;

final class UserSetRenameListener implements ButtonCallback {
	private UserSetEditor owner;

	UserSetRenameListener(UserSetEditor owner) {
		this.owner = owner;
	}

	@Override
	public final void onButtonClick(int code, DialogBuilder dlg) {
		// The negative button leaves the title unchanged. loadSet runs after the save so the rename
		// button shows the new title.
		if (code == DialogInterface.BUTTON_NEGATIVE)
			return;
		WordSet set =  owner.getCurrentSet();
		set.setTitles(dlg.getText((byte) 6));
		owner.getSetStore(true).updateSet(set);
		owner.loadSet(set);
	}
}
