/*
 * Feeds a KbdPopupMenu's list from one of three sources, checked in the order settings, cursor,
 * list. count works in items and getCount in rows. getView lays mode cells side by side with equal
 * weight, builds a fresh KeyItem for each index through itemAt, and draws it with
 * KbdPopupMenu.drawerFactory. Each cell gets the menu's click and long-click handlers.
 */
package com.talrino.JbakKeyboare;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.talrino.drawers.DrwView;
import com.talrino.drawers.KeyboardDrawer;
import com.talrino.items.Item;
import com.talrino.items.ItemSet;

/**
 * Rows of a popup menu, mode items to a row. The items are the current set of settings (code
 * kind, value its index, checked when the menu's options select it), the list, or the rows of
 * the cursor (code 22, value the clip's time).
 */
final class MenuAdapter extends BaseAdapter
{
	private final KbdPopupMenu menu;
	private final int cellType;
	ItemSet settings;
	ObjectList list;
	int mode;
	int kind;
	Cursor cursor;

	MenuAdapter(KbdPopupMenu menu)
	{
		this(menu, 1, KeyboardDrawer.typeMenu, null);
	}

	MenuAdapter(KbdPopupMenu menu, int mode, int kind)
	{
		this(menu, mode, kind, null);
	}

	MenuAdapter(KbdPopupMenu menu, ObjectList list)
	{
		this(menu, 1, KeyboardDrawer.typeMenu, list);
	}

	MenuAdapter(KbdPopupMenu menu, int mode, int kind, ObjectList list)
	{
		this.menu = menu;
		this.mode = mode;
		this.kind = kind;
		this.list = list;
		// A menu kind always draws cells as typeMenu. Any other kind draws them with the mode
		// value as the cell type.
		cellType = kind == KeyboardDrawer.typeMenu ? kind : mode;
	}

	/** The number of items, not of rows. */
	final int count()
	{
		if (settings != null)
			return settings.getCurrent().getCount();
		if (cursor != null)
			return cursor.getCount();
		return list == null ? 0 : list.size();
	}

	private KeyItem itemAt(int index)
	{
		if (settings != null)
		{
			Item set = settings.getCurrent();
			KeyItem item = new KeyItem(kind, 0, set.getLabel(index), set.getText(index));
			item.lastValue = index;
			item.setFlag(KeyItem.flagChecked, menu.getOptions().indexOf(index) >= 0);
			return item;
		}
		if (cursor != null)
		{
			cursor.moveToPosition(index);
			KeyItem item = new KeyItem(cursor.getString(cursor.getColumnIndex("txt")), cursor.getLong(cursor.getColumnIndex("dat")));
			item.code = 22;
			return item;
		}
		return list.get(index);
	}

	@Override
	public final int getCount()
	{
		// Rounds up. With mode 3 and 7 items, (7 + 2) / 3 gives 3 rows, and the last row is only
		// partly filled. A mode of 0 or less counts as one column.
		int cols = Math.max(mode, 1);
		return (count() + cols - 1) / cols;
	}

	@Override
	public final Object getItem(int position)
	{
		return position;
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		int cols = Math.max(mode, 1);
		// convertView is not reused, so every call builds a new row with new cell views.
		LinearLayout row = new LinearLayout(menu.getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = position * cols; i < position * cols + cols; i++)
		{
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
			// Positions past the last item get empty views with the same weight, which keeps a
			// short last row aligned with the full rows above it.
			if (i >= count())
			{
				row.addView(new View(menu.getContext()), lp);
				continue;
			}
			DrwView v = KbdPopupMenu.drawerFactory.createView(cellType, null, itemAt(i));
			v.setOnClickListener(menu.itemClickHandler);
			v.setOnLongClickListener(menu.itemLongClickHandler);
			row.addView(v, lp);
		}
		return row;
	}
}
