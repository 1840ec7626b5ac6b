/*
 * Sends synthetic straight-line touch gestures to the keyboard under Robolectric and checks that
 * each swipe direction fires the command code set for it in the preferences. The fling helper
 * builds one short touch sequence from a key's centre and dispatches it to a view. The test's
 * listener appends every code it receives to the shared codes list. Because of that, the order of
 * the flings must match the order in the expected list.
 */
package com.talrino.JbakKeyboare;

import static org.junit.Assert.assertEquals;

import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.talrino.keyboard.KeyInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeTest
{
	/**
	 * Filled by the listener set in the test and cleared between its two phases; each assertion
	 * compares the whole list.
	 */
	private final List<Integer> codes = new ArrayList<Integer>();

	/** A quick straight move from the centre of the key by dx, dy through the input view */
	private void fling(View target, int top, int code, float dx, float dy)
	{
		// Key geometry is relative to the keyboard view, so top shifts it into the coordinates of
		// the view that receives the events.
		Keyboard.Key k = Start.key(code);
		float x = k.x + k.width / 2f, y = top + k.y + k.height / 2f;
		long t = SystemClock.uptimeMillis();
		// Five events 15 ms apart, so the whole gesture lasts 60 ms: DOWN at the centre, MOVEs at
		// a quarter, half and three quarters, and UP at the full offset. For dx = -2w, the MOVE at
		// s = 2 is w left of the centre.
		for (int s = 0; s <= 4; s++)
			target.dispatchTouchEvent(MotionEvent.obtain(t, t + s * 15, s == 0 ? MotionEvent.ACTION_DOWN : s == 4
					? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x + dx * s / 4, y + dy * s / 4, 0));
		// Lets Start.idle run for 600 ms after the UP before the next gesture starts.
		Start.idle(600);
	}

	@Test
	public void flingsRunTheirDirectionsCommands()
	{
		Start.service = null;
		Start.open(EditorInfo.TYPE_CLASS_TEXT, 0);
		// Turns gestures on and gives each direction its own code, so the recorded list shows
		// which direction each fling was read as.
		AppPrefs.getOrOpenPrefs().edit().putBoolean("use_gestures", true).putString("g_left", "-21").putString("g_up", "-2")
				.putString("g_right", "-24").putString("g_down", "-25").commit();
		// Called only after commit(), so the new values are already stored when the service
		// handles it.
		Start.service.onSettingsPaused();
		Start.keyboard.setKeyActionListener(new KeyActionListener() {
			@Override
			public void onKeyAction(KeyInfo key, int code, CharSequence text) {
				codes.add(code);
			}

			@Override
			public void onKeyStateChanged(boolean down, KeyInfo key) {
			}
		});
		// Offsets are measured in key sizes. Sideways flings go two key widths and vertical ones
		// one key height.
		int w = Start.key('d').width, h = Start.key('d').height;
		fling(Start.keyboard, 0, 'd', -2 * w, 0);
		fling(Start.keyboard, 0, 'd', 0, -h);
		fling(Start.keyboard, 0, 'd', 2 * w, 0);
		fling(Start.keyboard, 0, 'd', 0, h);
		// Left, up, right, down map to -21, -2, -24, -25 by the preferences above.
		assertEquals(Arrays.asList(-21, -2, -24, -25), codes);

		// Clears the first phase's codes so the second assertion sees only the next fling.
		codes.clear();
		Start.service.processKey(-520);
		Start.idle(100);
		// Dispatched to the whole input view, so the keyboard's top is added to the key's y. The
		// move is 2h down and only h/4 sideways, so it should read as down, giving -25.
		fling(Start.inputView, Start.keyboard.getTop(), -5, h / 4f, 2 * h);
		assertEquals(Arrays.asList(-25), codes);
	}
}
