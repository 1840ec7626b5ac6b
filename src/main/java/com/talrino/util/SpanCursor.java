/*
 * Base for cursors that generate count values between a start and an end held in pair. size() is
 * always count, and subclasses compute current() from the position.
 */
package com.talrino.util;

public abstract class SpanCursor <T> extends Cursor<T>
{
	public Pair<T, T> pair;
	protected int count;

	public SpanCursor(T start, T end, int count)
	{
		pair = new Pair<T, T>(start, end);
		this.count = count;
	}

	@Override public String toString()
	{
		return TextBuilder.create()
				.appendText(super.toString())
				.appendWrapped('(', DebugLog.valueToString(pair), ')')
				.toString();
	}

	@Override public final int size() { return count; }
}
