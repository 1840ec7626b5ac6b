/*
 * Opens the list of autocomplete places and stores the chosen one in ac_place. The row then shows
 * the label of the place AppPrefs reports, not the index that was tapped, so it can differ from
 * the pick.
 */
package com.talrino.JbakKeyboare;

import android.view.View;

import com.talrino.dlg.ButtonCallback;
import com.talrino.dlg.DialogBuilder;

/**
 * Chooses ac_place from KeyboardSettings.acPlaceOptions; the row shows the place in effect, which
 * is 1 while place 2 lacks the overlay permission.
 */
final class AutocompletePlaceListener implements View.OnClickListener, ButtonCallback
{
	private SettingItem item;

	AutocompletePlaceListener(SettingItem item)
	{
		this.item = item;
	}

	public final void onClick(View v)
	{
		item.showOptions(KeyboardSettings.acPlaceOptions, this);
	}

	public final void onButtonClick(int which, DialogBuilder builder)
	{
		// A negative which, from a button rather than a list item, leaves everything unchanged.
		if (which >= 0)
		{
			AppPrefs.setAcPlace(((Integer) KeyboardSettings.acPlaceOptions.getKeyAt(which)).intValue());
			// The label is looked up by the place AppPrefs now returns, which can differ from the
			// key just stored.
			item.completeTypeView.setText(((Integer) KeyboardSettings.acPlaceOptions.getOr(AppPrefs.getAcPlace(), null)).intValue());
			item.activity.updateCandidates();
		}
	}
}
