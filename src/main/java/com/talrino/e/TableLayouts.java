/*
 * Stores, for each group key, the index of the set a table opens on, as an integer preference
 * named "table_start" plus the key. It also builds the list the user picks that index from.
 */
package com.talrino.e;

import com.talrino.JbakKeyboare.AppPrefs;
import com.talrino.items.ItemSet;
import com.talrino.util.Selection;

import java.util.ArrayList;

/**
 * The set a smiley or symbol table starts with, kept per user set group (the group's store key).
 */
public final class TableLayouts {
	private TableLayouts() {
	}

	/**
	 * The names of the group's sets and the index of the starting one.
	 */
	public static Selection getStartChoices(String group) {
		// The smileys store's key picks the smiley tables (type 1); any other group gets the
		// symbol tables.
		ItemSet sets = new ItemSet(AppPrefs.getSymbolsGroup(true).getKey().equals(group) ? 1 : 2);
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < sets.getCount(); i++)
			names.add(sets.getLabel(i));
		Selection selection = new Selection();
		selection.items = names;
		// The stored index is clamped to the list, so 7 with 5 names gives 4, and an empty list
		// gives 0.
		selection.index = Integer.valueOf(Math.max(0, Math.min(getStart(group), names.size() - 1)));
		return selection;
	}

	/** The index of the set a table of the group starts with. */
	public static int getStart(String group) {
		return AppPrefs.getInt("table_start" + group, 0);
	}

	public static void setStart(String group, int index) {
		AppPrefs.setInt("table_start" + group, index);
	}
}
