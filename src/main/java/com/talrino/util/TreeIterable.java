/*
 * An Iterable over a TreeIterator's walk. Every iterator it gives wraps the same walker, so they
 * all share and advance one traversal.
 */
package com.talrino.util;

import java.util.Iterator;

final class TreeIterable implements Iterable<Object>
{
	private TreeIterator  walker;
	TreeIterable(TreeIterator  walker)
	{
		this.walker = walker;
	}
	@Override
	public final Iterator iterator()
	{
		return new TreeWalkIterator(walker);
	}
	
}
