/*
 * Exposes Item's package-private set field so that the set behind a user entry can be read and
 * replaced.
 */
package com.talrino.items;

import com.talrino.store.WordSet;

/**
 * A user set of a WordSetStore; the store points it at a newer instance after an update.
 */
public final class SetItem extends Item
{
	public SetItem(WordSet set)
	{
		super(set);
	}

	public final WordSet getSet()
	{
		return set;
	}

	public final void setSet(WordSet set)
	{
		this.set = set;
	}
}
