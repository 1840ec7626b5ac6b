/*
 * Lets a table count the sets a source offers and build an Item for each position.
 */
package com.talrino.items;

/**
 * A source of sets, such as a store of user sets.
 */
public interface SetSource
{
	int itemCount();

	Item createItem(int position);
}
