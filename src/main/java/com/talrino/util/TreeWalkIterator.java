/*
 * An Iterator adapter over a TreeIterator. hasNext stays true until the walker sets F_TERMINATE,
 * and next delegates to nextNode. remove acts on whichever level iterator the walker holds at the
 * moment, if there is one.
 */
package com.talrino.util;

import java.util.Iterator;

final class TreeWalkIterator implements Iterator
{
	private TreeIterator  walker;
	TreeWalkIterator(TreeIterator  walker)
	{
		this.walker = walker;
	}
	@Override
	public final boolean hasNext()
	{
		return !walker.isFlagSet(TreeIterator.F_TERMINATE);
	}
	@Override
	public final Object next()
	{
		return walker.nextNode();
	}
	@Override
	public final void remove()
	{
		if(walker.iterator!=null){
			walker.iterator.remove();
		}
	}

}
