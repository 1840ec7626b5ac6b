package com.talrino.JbakKeyboare;

import android.view.View;

import com.talrino.dlg.ButtonCallback;
import com.talrino.dlg.DialogBuilder;
import com.talrino.util.PropertyList;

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
		PropertyList options = KeyboardSettings.acPlaceOptions;
		String[] labels = new String[options.size2()];
		for (int i = 0; i < labels.length; i++)
			labels[i] = App.getStr(((Integer) options.getValueAt(i)).intValue());
		DialogBuilder.showList(item.activity, App.getStr(R.string.set_autocomplete_panel), this, labels);
	}

	public final void onButtonClick(int which, DialogBuilder builder)
	{
		if (which >= 0)
		{
			AppPrefs.setAcPlace(((Integer) KeyboardSettings.acPlaceOptions.getKeyAt(which)).intValue());
			item.completeTypeView.setText(((Integer) KeyboardSettings.acPlaceOptions.getOr(AppPrefs.getAcPlace(), null)).intValue());
			item.activity.updateCandidates();
		}
	}
}
