/*
 * Returns a random integer from min to max inclusive, by scaling Math.random() across the range
 * and rounding.
 */
package com.talrino.util;

public final class RandomUtil
{
	@SuppressWarnings("ConstantConditions")
	public static int randomBetween(int min, int max)
	{
		double _min = min;
		double _max = max;
		if (_min != _max)
		{
			// the first random value is discarded
			Math.random();
			_min += (_max - _min) * Math.random();
		}
		// Equal bounds return min. Because of rounding, each endpoint gets half the chance of an
		// inner value: for 0 to 2, the ranges [0, 0.5) give 0 and [1.5, 2) give 2.
		return (int) Math.round(_min);
	}
}
