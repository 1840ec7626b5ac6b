/*
 * Routes clicks on the user-set row to SetKbdActivity: open a tagged WordSet, create a new set, or
 * list the sets for choosing.
 */
package com.talrino.JbakKeyboare;

import android.view.View;

import com.talrino.store.WordSet;

/**
 * Row of the user sets: create a set, choose one from the list, or open the set of a tapped row.
 */
final class SetOperationsListener implements View.OnClickListener
{
	private SettingItem item;

	SetOperationsListener(SettingItem item)
	{
		this.item = item;
	}

	public final void onClick(View v)
	{
		SetKbdActivity activity = item.activity;
		// The tag test comes before the id tests, so a view tagged with a WordSet opens its set
		// whatever its id is.
		if (v.getTag() instanceof WordSet)
			SetKbdActivity.start(activity, ((WordSet) v.getTag()).getKey());
		else if (v.getId() == R.id.addNew)
			SetKbdActivity.showCreateDialog(activity, "_smileys".equals(activity.symbolGroup));
		else if (v.getId() == R.id.userSets)
			activity.showUserSets(new SelectKeyboardListener(activity));
	}
}
