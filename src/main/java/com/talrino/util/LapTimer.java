/*
 * Logs the milliseconds since construction or since the previous lap under a fixed tag, then
 * starts the next lap from now.
 */
package com.talrino.util;

public final class LapTimer
{
	private String tag;
	private long lastTime;

	public LapTimer(String tag)
	{
		this.tag = tag;
		this.lastTime = System.currentTimeMillis();
	}

	public final void logLap(String comment)
	{
		long now = System.currentTimeMillis();
		DebugLog.log(tag, (comment + " [" + (now - lastTime) + "]"));
		lastTime = now;
	}
}
