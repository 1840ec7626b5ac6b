package com.talrino.util;

import org.json.JSONArray;

/** 
 * Range between two numbers parameters
 */
public final class IntRange extends Pair
{
	public IntRange(IntRange r)
	{
		set(
				Integer.valueOf(r.getMin()),
				Integer.valueOf(r.getMax()));
	}

	public IntRange(int min, int max)
	{
		set(Integer.valueOf(min),Integer.valueOf(max));
	}

	public IntRange()
	{
		// The default range has min 0 and max -1, so size() is 0 and contains() is false for every
		// value.
		set(Integer.valueOf(0),Integer.valueOf(-1));
	}

	/** @return how many items */
	public final int size()
	{
		return getMax()- getMin()+1;
	}

	public final JSONArray toJsonArray()
	{
		JSONArray ret = new JSONArray();
		try {
			ret.put(getMin());
			ret.put(getMax());
		}catch(Throwable e){}
		return ret;
	}

	public final boolean contains(int number)
	{
		return getMin() <= number && getMax() >= number;
	}

	/** @return true if the value directly follows the range */
	public final boolean isJustAfter(int number)
	{
		return number==getMax() +1;
	}

	public final int getMin()
	{
		// The first endpoint is the minimum, so IntRange(0,-1) is empty.
		return getFirst();
	}

	public final int getMax()
	{
		return getLast();
	}

	private int getFirst()
	{
		return ((Integer)value).intValue();
	}

	private int getLast()
	{
		return ((Integer)key).intValue();
	}

	@Override
	public final String toString()
	{
		return "IntRange["+getMin()+","+getMax()+"]";
	}

	/** @return 0: inside the range
	 * 1: just before the lower bound
	 * 2: just after the upper bound
	 * -1: otherwise
	 */
	public final int adjacency(int number)
	{
		if ((!contains(number)))
		{
			// This is only reached for values outside the range, so 1 and 2 never overlap with 0.
			if (number == getMin() -1) return 1;
			if (isJustAfter(number))
				return 2;
			return -1;}
		return 0;
	}

}
