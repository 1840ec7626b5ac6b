/*
 * Checks that a vertical correction saved on the calibration screen changes where the open
 * keyboard reads a touch. The test taps the first key's centre and expects the key 50 pixels below
 * it to be typed.
 */
package com.talrino.JbakKeyboare;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.text.InputType;

import com.talrino.ctrl.IntEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Touch calibration: the correction saved on the screen moves the keyboard's touches. */
@RunWith(RobolectricTestRunner.class)
public class CalibrationTest
{
	@Test
	public void savedCorrectionMovesTheTouches()
	{
		Start.open(InputType.TYPE_CLASS_TEXT, 0);
		// The keyboard opens before the screen does, so the correction has to reach a keyboard
		// that is already shown.
		ActivityController<SetKbdActivity> calibration = Robolectric.buildActivity(SetKbdActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SetKbdActivity.class).putExtra("sa", 7)).setup();
		SetKbdActivity screen = calibration.get();
		screen.findViewById(R.id.toggle_calibr).performClick();
		((IntEditor) screen.findViewById(R.id.calibr_size)).setValue(50);
		screen.findViewById(R.id.save).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs queued main-thread work so that the confirmed save has reached the preferences
		// before the check.
		Start.idle(0);
		assertEquals(50, AppPrefs.getOrOpenPrefs().getInt("pref_vertcorr_p", 0));
		// Pausing the screen, as leaving it would, is the step after which the open keyboard is
		// expected to use the new value.
		calibration.pause();

		// the keyboard shown all along takes the correction
		Keyboard.Key first = Start.keyboard.getKeyboard().getKeys().get(0);
		// The test reads the saved 50 as a downward shift of 50 pixels. The key under the point 50
		// below the first key's centre is the one that should be typed.
		Keyboard.Key below = Start.keyboard.getKeyAt(first.x + first.width / 2, first.y + first.height / 2 + 50);
		Start.tap(first.codes[0], 10);
		assertEquals(String.valueOf((char) below.codes[0]), Start.text());
	}
}
