/*
 * Walks a PropertyList's backing store and yields each entry's key field. Removal is passed to the
 * store's own iterator, so remove deletes that entry from the list.
 */
package com.talrino.util;

import java.util.Iterator;

final class PropertyValueIterator implements Iterator
{
	private PropertyList  source;
	private Iterator cursor;
	PropertyValueIterator(PropertyList  source)
	{
		this.source = source;
		// The store iterator is taken once, when this is constructed.
		this.cursor = source.entries.iterator();
	}

	@Override
	public final boolean hasNext()
	{
		return cursor.hasNext();
	}

	@Override
	public final Object next()
	{
		return ((Pair)cursor.next()).key;
	}

	@Override
	public final void remove()
	{
		cursor.remove();
	}
	
}
