/*
 * Gives one index space over user sets and built-in tables: positions below userCount() come from
 * the WordSetStore, the rest from builtIn. selected and current track the open set, and getCurrent
 * reads it again when current no longer matches the kind of position selected. The static userSets
 * records the store of the most recent smiley or symbol ItemSet for code that has no ItemSet at
 * hand.
 */
package com.talrino.items;

import com.talrino.JbakKeyboare.AppPrefs;
import com.talrino.e.TableLayouts;
import com.talrino.store.WordSet;
import com.talrino.store.WordSetStore;
import com.talrino.symbols.SymbolsManager;

import java.util.ArrayList;

/**
 * The sets a popup switches between: the user sets of the store for its type (1 smileys, 2
 * symbols), then the built-in tables. Mode 0 leaves the user sets out.
 */
public final class ItemSet
{
	/**
	 * Shared by all instances and overwritten by each new ItemSet except type 3.
	 */
	private static WordSetStore userSets;
	private final int type;
	private int mode = 1;
	private int selected = 0;
	private Item current;
	private final WordSetStore store;
	private final ArrayList<Item> builtIn = new ArrayList<Item>();
	private final ItemsHolder holder = new ItemsHolder();

	public ItemSet(int type)
	{
		this.type = type;
		store = AppPrefs.getSymbolsGroup(type == 1);
		if (type != 3) userSets = store;
		// Every type but smileys starts its built-ins with the current often-used symbols set.
		if (type != 1) builtIn.add(new Item(SymbolsManager.getCurrentSet().getOftenSymbols()));
		builtIn.addAll(ItemCache.get(type));
		int start = TableLayouts.getStart(store.getKey());
		// A start index past the end, for example after user sets were deleted, falls back to 0.
		select(start < getCount() ? start : 0);
	}

	/** One set only, e.g. the symbols of a keyboard. */
	public ItemSet(WordSet set)
	{
		type = 2;
		mode = 0;
		store = AppPrefs.getSymbolsGroup(false);
		builtIn.add(new Item(set));
		select(0);
	}

	public static void preload()
	{
		AppPrefs.getSymbolsGroup(true);
		AppPrefs.getSymbolsGroup(false);
	}

	/** The store of the last ItemSet of smileys or symbols, at first the symbols' one. */
	public static WordSetStore getUserSets()
	{
		return userSets == null ? AppPrefs.getSymbolsGroup(false) : userSets;
	}

	public final int getType()
	{
		return type;
	}

	public final void setMode(int mode)
	{
		this.mode = mode;
		select(0);
	}

	public final WordSetStore getStore()
	{
		return store;
	}

	private int userCount()
	{
		return mode == 0 ? 0 : store.itemCount();
	}

	public final int getCount()
	{
		return userCount() + builtIn.size();
	}

	public final Item getItemAt(int position)
	{
		int n = userCount();
		if (position < 0 || position >= n + builtIn.size()) return null;
		// Example: with 3 user sets and 4 built-in tables, position 2 is the store's third set and
		// position 4 is builtIn index 1. In mode 0, position 4 would be builtIn index 4, so it
		// gives null.
		return position < n ? store.createItem(position) : builtIn.get(position - n);
	}

	public final String getLabel(int position)
	{
		Item item = getItemAt(position);
		return item == null ? "" : item.getTitle();
	}

	public final String getItemName(int position)
	{
		return getLabel(position);
	}

	/** Only user sets can be deleted. */
	public final boolean isDeletable(int position)
	{
		return position >= 0 && position < userCount();
	}

	public final void removeItem(int position)
	{
		Item item = getItemAt(position);
		if (isDeletable(position) && item instanceof SetItem)
		{
			store.removeSet(((SetItem) item).getSet());
			// Deleting shrinks the count, so a selection now past the end goes back to the first
			// set.
			if (selected >= getCount()) select(0);
		}
	}

	public final void select(int position)
	{
		selected = position;
		current = getItemAt(position);
	}

	/** Selects the user set with that key. */
	public final void setSetName(String key)
	{
		int index = store.indexOfKey(key);
		// A store index is also a position because user sets come first; in mode 0 they are left
		// out, so the key is ignored.
		if (index >= 0 && mode != 0) select(index);
	}

	public final int getSelected()
	{
		return selected;
	}

	/** The selected set, read again when the user sets were left out or taken in since; an empty one when there is none. */
	public final Item getCurrent()
	{
		if ((current instanceof SetItem) != (selected < userCount())) current = getItemAt(selected);
		// When no set exists at selected, an empty Item stands in, so callers never get null.
		if (current == null) current = new Item(new WordSet("", "", 0, new ItemsHolder()));
		return current;
	}

	/** The keys of the user sets as the store holds them now. */
	public final ItemsHolder getHolder()
	{
		// The same holder is cleared and refilled on every call, so an earlier result changes with
		// the next call.
		holder.clear();
		for (int i = 0; i < store.size(); i++) holder.add(store.getKeyAt(i));
		return holder;
	}
}
