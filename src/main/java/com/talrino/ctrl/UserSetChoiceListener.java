/*
 * Handles a pick from the user-set list. Item 0 opens the create dialog, item n selects store set
 * n-1 and opens the editor for it, and a negative index closes the activity.
 */
package com.talrino.ctrl;

import android.content.DialogInterface;

import com.talrino.JbakKeyboare.AppPrefs;
import com.talrino.store.WordSet;
import com.talrino.store.WordSetStore;

final class UserSetChoiceListener implements DialogInterface.OnClickListener {
	private UserSetEditor owner;

	UserSetChoiceListener(UserSetEditor owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which > 0) {
			WordSetStore store = AppPrefs.getSymbolsGroup(owner.symbolsMode);
			// The offset is one because the list starts with the create entry.
			WordSet set = store.getSet(which - 1);
			owner.userSetName = set.getKey();
			owner.showEditor(owner.symbolsMode);
		} else if (which == 0)
			owner.showCreateDialog();
		else
			owner.getActivity().finish();
	}
}
