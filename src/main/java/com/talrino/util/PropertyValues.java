/*
 * An Iterable view over a PropertyList. Each iterator() call starts a fresh PropertyValueIterator
 * at the first entry.
 */
package com.talrino.util;

import java.util.Iterator;

final class PropertyValues implements Iterable
{
	private PropertyList  source;
	PropertyValues(PropertyList  source)
	{
		this.source = source;
	}

	@Override
	public final Iterator iterator()
	{
		return new PropertyValueIterator(source);
	}

	
}
