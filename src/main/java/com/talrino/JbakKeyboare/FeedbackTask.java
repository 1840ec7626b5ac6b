/*
 * Runs one vibration through vibrate, which ignores the vibro_short switch.
 */
package com.talrino.JbakKeyboare;

/** Tries one vibration of the given length. */
final class FeedbackTask implements Runnable
{
	private FeedbackHelper helper;
	private int ms;

	FeedbackTask(FeedbackHelper helper, int ms)
	{
		this.helper = helper;
		this.ms = ms;
	}

	@Override
	public final void run()
	{
		helper.vibrate(ms);
	}
}
