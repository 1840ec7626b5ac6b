/*
 * Wraps a WordSet for display in a table. Count, labels and titles come straight from the set,
 * while getText works out what a tap types and put sends it to the keyboard service and records it
 * as recent.
 */
package com.talrino.items;

import android.content.Context;

import com.talrino.JbakKeyboare.AppPrefs;
import com.talrino.JbakKeyboare.ServiceJbKbd;
import com.talrino.store.NamedEntry;
import com.talrino.store.WordSet;

/**
 * One set shown by an ItemSet: its items, their labels and its title.
 */
public class Item
{
	WordSet set;

	public Item(WordSet set)
	{
		this.set = set;
	}

	public final int getCount()
	{
		return set.getCount();
	}

	/** The text that a tap types; a text or template entry types what follows its "$txt:" or "$tpl:". */
	public final String getText(int index)
	{
		if (index < 0 || index >= getCount()) return null;
		Object o = set.getItem(index);
		// A NamedEntry types its "c" field with one leading "$word:" prefix removed, so
		// "$txt:hello" gives "hello"; other entries use the set's own item text.
		if (o instanceof NamedEntry) return ((NamedEntry) o).getString("c").replaceFirst("^\\$\\w+:", "");
		return set.getItemText(index);
	}

	public final String getLabel(int index)
	{
		return set.getLabel(index);
	}

	final String getTitle()
	{
		return set.getTitles();
	}

	@Override
	public String toString()
	{
		return getTitle();
	}

	/** Types the item through the keyboard service and keeps it among the recent symbols. */
	public final void put(int index, Context context)
	{
		String s = getText(index);
		// Outside the keyboard service nothing is typed or recorded.
		if (s != null && context instanceof ServiceJbKbd)
		{
			((ServiceJbKbd) context).sendText(s);
			AppPrefs.recordRecentSymbol(s);
		}
	}
}
