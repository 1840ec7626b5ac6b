/*
 * Creates a user set from the name typed in a dialog and reopens the editor on it. The set goes
 * into the smiley or symbol store that the owner's symbolsMode picks. The owning UserSetEditor
 * supplies the activity, the mode and the field that records the new set.
 */
package com.talrino.ctrl;

import android.content.DialogInterface;

import com.talrino.JbakKeyboare.AppPrefs;
import com.talrino.dlg.ButtonCallback;
import com.talrino.dlg.DialogBuilder;
import com.talrino.store.WordSet;
import com.talrino.store.WordSetStore;

final class UserSetCreateListener implements ButtonCallback {
	private UserSetEditor owner;

	UserSetCreateListener(UserSetEditor owner) {
		this.owner = owner;
	}

	@Override
	public final void onButtonClick(int code, DialogBuilder dlg) {
		// The negative button closes the activity. Any other code creates a set from the entered
		// text, stores it and opens it.
		if (code == DialogInterface.BUTTON_NEGATIVE)
			owner.getActivity().finish();
		else {
			WordSetStore store = AppPrefs.getSymbolsGroup(owner.symbolsMode);
			WordSet set = store.createSet(dlg.getText((byte) 6));
			// The new set's key becomes the owner's userSetName before the store is updated and
			// the editor is shown again.
			owner.userSetName = set.getKey();
			store.updateSet(set);
			owner.showEditor(owner.symbolsMode);
		}
	}
}
