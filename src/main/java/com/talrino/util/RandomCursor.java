/*
 * Each current() reads the element at a random index of the wrapped cursor, then puts the wrapped
 * position back.
 */
package com.talrino.util;

final class  RandomCursor <E> extends IdentityCursor<E>
{
	@SuppressWarnings("unchecked")
	@Override public final E current()
	{
		int position = wrapped().position();
		wrapped().seek(RandomUtil.randomBetween(0, wrapped().size() - 1));
		E value = wrapped().current();
		wrapped().seek(position);
		return value;
	}
}
