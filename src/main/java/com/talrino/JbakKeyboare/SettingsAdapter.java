/*
 * Feeds the activity's items list to a ListView, one row per SettingItem.
 */
package com.talrino.JbakKeyboare;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public final class SettingsAdapter extends BaseAdapter
{
	private SetKbdActivity activity;
	
	public SettingsAdapter(SetKbdActivity parent)
	{
		activity = parent;
	}

	public final int getCount()
	{
		return activity.items.size();
	}

	public final Object getItem(int position)
	{
		return activity.items.get(position);
	}

	public final long getItemId(int position)
	{
		return 0;
	}

	/**
	 * A recycled row is handed back to buildView, which empties its container first, so controls
	 * from the item it showed before don't stay.
	 */
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		if(convertView == null)
			convertView = LayoutInflater.from(activity).inflate(R.layout.set_kbd_setting, null);
		SettingItem item = activity.items.get(position);
		item.buildView(convertView);
		return convertView;
	}
}
