/*
 * Vibrates for key events with durations read from preferences. There is one instance per process,
 * built from the application context. loadPrefs must run again after the vibration prefs change,
 * because the values are cached in fields.
 */
package com.talrino.JbakKeyboare;

import android.content.Context;
import android.os.Vibrator;

/**
 * Key feedback: vibrates through the system Vibrator for the vibro_*_duration prefs while the
 * vibro_short switch is on.
 */
final class FeedbackHelper
{
	static FeedbackHelper instance;
	private Vibrator vibrator;
	/**
	 * Set when vibro_short is 1, its default.
	 */
	private boolean enabled;
	/** Durations in ms by event: 1 click, 2 long press, 3 repeat */
	private int[] durations = new int[4];

	private FeedbackHelper(Context context)
	{
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		loadPrefs();
	}

	static FeedbackHelper get(Context context)
	{
		if (instance == null)
			instance = new FeedbackHelper(context.getApplicationContext());
		return instance;
	}

	final void loadPrefs()
	{
		enabled = AppPrefs.getIntFromString("vibro_short", 1) == 1;
		durations[1] = AppPrefs.getIntFromString("vibro_short_duration", 30);
		durations[2] = AppPrefs.getIntFromString("vibro_long_duration", 60);
		durations[3] = AppPrefs.getIntFromString("vibro_repeat_duration", 30);
	}

	/** Feedback for event 1 click, 2 long press or 3 repeat */
	final void perform(int event)
	{
		if (enabled)
			vibrate(durations[event]);
	}

	final void vibrate(int ms)
	{
		// Zero or negative lengths and devices without a vibrator do nothing.
		if (ms > 0 && vibrator != null)
			vibrator.vibrate(ms);
	}
}
