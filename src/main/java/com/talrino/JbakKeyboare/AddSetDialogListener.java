/*
 * Handles the create-set dialog. Any button but the negative one takes the entered title and looks
 * for an existing set in the chosen group with the same title, ignoring case. A clash shows a
 * message; otherwise the set is created, saved and opened.
 */
package com.talrino.JbakKeyboare;

import android.content.DialogInterface;

import com.talrino.store.WordSet;
import com.talrino.store.WordSetStore;
import com.talrino.dlg.ButtonCallback;
import com.talrino.dlg.DialogBuilder;
import com.talrino.util.TextBuilder;

final class AddSetDialogListener implements ButtonCallback
{
	final boolean isSymbol;

	AddSetDialogListener(boolean symbol)
	{
		isSymbol = symbol;
	}

	public final void onButtonClick(int which, DialogBuilder dlg)
	{
		if(which != DialogInterface.BUTTON_NEGATIVE)
		{
			WordSetStore symbolGroup = AppPrefs.getSymbolsGroup(isSymbol);
			String newTitle = dlg.getText((byte) 6);
			int existing = -1;

			// Only whether a match exists matters, so the scan stops at the first hit. For
			// example, "Abc" clashes with an existing "ABC".
			for(int j = symbolGroup.size() - 1; j >= 0; --j)
			{
				if(newTitle.equalsIgnoreCase(symbolGroup.getTitle(j)))
				{
					existing = j;
					break;
				}
			}

			if(existing >= 0)
				DialogBuilder.showWithListener(dlg.getContext(), new TextBuilder(App.getContext()).appendInt(R.string.already_exist).appendQuoted(dlg.getText((byte) 6)).toString(), new DuplicateNameListener(this));
			else 
			{
				WordSet set = symbolGroup.createSet(dlg.getText((byte) 6));

				symbolGroup.save();
				SetKbdActivity.start(dlg.getContext(), set.getKey());
			}
		}
	}
}
