/*
 * Generates count evenly spaced numbers running from pair.value to pair.key and returns each one
 * in the start value's numeric type.
 */
package com.talrino.util;

public final class LinearSeriesCursor <N extends Number> extends SpanCursor<N>
{
	@SuppressWarnings("unchecked")
	@Override public final N current()
	{
		// Worked example: with pair.value 0, pair.key 10 and count 5, the step is 10 / 4 = 2.5, so
		// position 2 gives 5.0. A count of 1 or less gives a step of 0, so every position returns
		// the start value.
		Double step = count <= 1 ? 0 : (pair.key.doubleValue() - pair.value.doubleValue()) / (count - 1);
		Double current = step * position() + pair.value.doubleValue();
		// Integer and Float starts are converted directly, and Integer truncates, so 2.5 becomes
		// 2. Other number types go through Wrapper.convertTo.
		return pair.value.getClass() == Integer.class ? (N) Integer.valueOf(current.intValue())
				: pair.value.getClass() == Float.class ? (N) Float.valueOf(current.floatValue())
				: (N) Wrapper.convertTo(current, ((Class<N>) pair.value.getClass()));
	}

	public LinearSeriesCursor(N startValue, N endValue, int count) { super(startValue, endValue, count); }
}
