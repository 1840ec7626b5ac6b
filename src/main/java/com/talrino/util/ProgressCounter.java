/*
 * Keeps a running count against a total and reports it as a percentage. It also formats byte
 * counts into readable sizes with Android's Formatter, using the application context.
 */
package com.talrino.util;

import android.text.format.Formatter;

import com.talrino.JbakKeyboare.App;

public class ProgressCounter
{
	private long count = 0;
	private long total = 0;

	public ProgressCounter() { System.currentTimeMillis(); }

	public static final String formatSize(long bytes)
	{
		return Formatter.formatFileSize(App.getContext(), bytes);
	}

	/**
	 * Clears only the count; the total is kept.
	 */
	public final ProgressCounter reset() { count = 0; return this; }

	public final void add(int count) { this.count += count; }

	public final long getTotal() { return total; }

	public final ProgressCounter setTotal(int total) { this.total = total; return this; }

	public final long getCount() { return count; }

	/**
	 * A zero total gives 0. Otherwise the value is computed in float and truncated: 37 of 200 is
	 * 3700 / 200 = 18.5, which becomes 18.
	 */
	public final int getPercent() { return (int) (total == 0 ? 0 : (float) count * 100 / total); }
}
