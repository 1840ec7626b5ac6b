/*
 * A decorator that starts the wrapped cursor over from before its first element whenever it runs
 * out. The constructor sets maxCycles to 2147483646 and cycle to 0.
 */
package com.talrino.util;

final class CyclingCursor <E> extends IdentityCursor<E>
{
	private int maxCycles;
	private int cycle;

	CyclingCursor() { maxCycles = 2147483646; cycle = 0; }

	@Override public final boolean hasNext()
	{
		boolean result = false;
		if (!wrapped().isEmpty())
		{
			result = wrapped().hasNext();
			if (!result)
			{
				// Once cycle equals 2147483646 it is no longer incremented. Otherwise each
				// wrap-around increments it, and reaching maxCycles ends iteration.
				if ((cycle != 2147483646) && (++cycle >= maxCycles)) return false;
				super.seek(-1);
				result = super.hasNext();
			}
		}
		return result;
	}
}
