/*
 * Sets a vibration duration in the preferences dialog and checks that a key tap then vibrates for
 * that long. It also checks that a zero vibro_short setting stops the vibration but not the
 * typing.
 */
package com.talrino.JbakKeyboare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Vibrator;
import android.view.inputmethod.EditorInfo;

import com.talrino.ctrl.IntEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class KeyFeedbackTest
{
	/** The vibration settings try each duration, and a key tap then vibrates for the saved one. */
	@Test
	public void keyTapVibratesForTheSavedDuration() throws Exception
	{
		ShadowVibrator vibrator = shadowOf((Vibrator) App.getContext().getSystemService(Context.VIBRATOR_SERVICE));
		AppPrefs.clearPrefsCache();
		JbKbdPreference prefs = Robolectric.buildActivity(JbKbdPreference.class).setup().get();
		prefs.onPreferenceTreeClick(prefs.getPreferenceScreen(), prefs.findPreference("vibration"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((IntEditor) dialog.findViewById(R.id.long_press)).setValue(45);
		// Changing the editor vibrates once for the chosen length. The loop polls for up to 2 s
		// until the vibrator reports 45 ms.
		for (int i = 0; i < 200 && vibrator.getMilliseconds() != 45; i++)
			Thread.sleep(10);
		assertEquals(45, vibrator.getMilliseconds());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Start.idle(0);

		// Clears the vibrator shadow so that only the tap's vibration is measured.
		ShadowVibrator.reset();
		Start.open(EditorInfo.TYPE_CLASS_TEXT, 0);
		Start.tap('a', 10);
		assertEquals(45, vibrator.getMilliseconds());

		ShadowVibrator.reset();
		AppPrefs.setStringPref("vibro_short", "0");
		// Makes the running service reload the changed settings, as leaving the settings screen
		// would.
		Start.service.onSettingsPaused();
		Start.tap('a', 10);
		assertFalse(vibrator.isVibrating());
		// Both taps typed, so the zero setting turns off only the vibration.
		assertEquals("aa", Start.text());
	}
}
