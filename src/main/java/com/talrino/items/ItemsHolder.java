/*
 * Keeps an ordered list of items, or the indexes of a selection, with a FlagSet deciding whether
 * add sorts and skips duplicates. Items go to and from JSON: NamedEntry objects as their JSON,
 * numbers as Integers and Characters as strings. The selection methods cast items to Integer, so
 * they work only on holders of indexes.
 */
package com.talrino.items;

import com.talrino.store.NamedEntry;
import com.talrino.util.FlagSet;
import com.talrino.util.IntRange;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List of items (String, Integer code point, Character or NamedEntry). Flag 2 keeps it sorted and
 * free of duplicates, as a selection of indices is kept.
 */
public final class ItemsHolder
{
	private final ArrayList<Object> items = new ArrayList<Object>();
	private final FlagSet flags;

	public ItemsHolder()
	{
		flags = new FlagSet();
	}

	public ItemsHolder(FlagSet flags)
	{
		// The FlagSet is used as given, so later changes to it also change how add behaves here.
		this.flags = flags;
	}

	public ItemsHolder(ItemsHolder other)
	{
		// The copy gets its own FlagSet with the same bits, while the items themselves are shared.
		flags = new FlagSet(other.flags.getBits());
		items.addAll(other.items);
	}

	public final void setItems(Object[] arr)
	{
		items.clear();
		for (Object o : arr) add(o);
	}

	public final Object get(int index)
	{
		return items.get(index);
	}

	public final int size()
	{
		return items.size();
	}

	public final int indexOf(Object o)
	{
		return items.indexOf(o);
	}

	public final void clear()
	{
		items.clear();
	}

	public final void add(Object o)
	{
		if (flags.isSet(2))
		{
			// With flag 2 a duplicate is ignored and the list is re-sorted after each add, so all
			// items must be comparable with each other, for example all Integers.
			if (items.contains(o)) return;
			items.add(o);
			Collections.sort((ArrayList) items);
		} else items.add(o);
	}

	/** With atStart the item goes before the others. */
	public final void addItem(Object o, boolean atStart)
	{
		if (atStart) insertAt(0, o);
		else add(o);
	}

	public final void insert(int index, Object o)
	{
		insertAt(index, o);
	}

	public final void insertAt(int index, Object o)
	{
		// Inserting ignores flag 2 and clamps the index: -3 inserts at the front, and an index
		// past the end appends.
		items.add(Math.min(Math.max(index, 0), items.size()), o);
	}

	public final Object removeAt(int index)
	{
		return items.remove(index);
	}

	public final void addAll(ItemsHolder other)
	{
		for (Object o : other.items) add(o);
	}

	public final void removeAll(Object[] arr)
	{
		// Each element removes only its first equal item.
		for (Object o : arr) items.remove(o);
	}

	public final Object[] toArray()
	{
		return items.toArray();
	}

	/** The selected index, -1 when none or several are selected. */
	public final int selectedIndex()
	{
		// Anything but exactly one item gives -1, and the single item must be an Integer.
		return items.size() != 1 ? -1 : ((Integer) items.get(0)).intValue();
	}

	/** Replaces the selection; an IntRange selects every index it covers. */
	public final void setSelection(Object[] sel)
	{
		items.clear();
		for (Object o : sel)
		{
			if (o instanceof IntRange)
			{
				IntRange r = (IntRange) o;
				// Ranges are inclusive, so 2..4 adds 2, 3 and 4; with flag 2 a repeated index is
				// added once.
				for (int i = r.getMin(); i <= r.getMax(); i++) add(Integer.valueOf(i));
			} else add(o);
		}
	}

	/** Moves every selected index by delta. */
	public final void shiftSelection(int delta)
	{
		for (int i = 0; i < items.size(); i++)
			items.set(i, Integer.valueOf(((Integer) items.get(i)).intValue() + delta));
	}

	public final void loadJson(JSONArray arr)
	{
		items.clear();
		if (arr == null) return;
		for (int i = 0; i < arr.length(); i++)
		{
			Object o = arr.opt(i);
			if (o instanceof JSONObject) o = new NamedEntry((JSONObject) o);
			else if (o instanceof Number) o = Integer.valueOf(((Number) o).intValue());
			if (o != null) add(o);
		}
	}

	public final JSONArray toJsonArray()
	{
		JSONArray arr = new JSONArray();
		for (Object o : items)
		{
			if (o instanceof NamedEntry) arr.put(((NamedEntry) o).getJson());
			else if (o instanceof Character) arr.put(o.toString());
			else arr.put(o);
		}
		return arr;
	}
}
