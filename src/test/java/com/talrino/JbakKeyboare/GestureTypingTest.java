/*
 * Tests gesture typing by feeding synthetic touch strokes to the input view. A stroke over a
 * word's letters commits the word, a nonsense stroke commits nothing, and after the -521 key the
 * same stroke types no word. The dictionaries come from SuggestionsTest. A second test turns
 * gesture letters on through the gestures dialog.
 */
package com.talrino.JbakKeyboare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GestureTypingTest
{
	/** Draws a stroke over the input view through the centres of the keys, 10 moves a key */
	static void stroke(int... codes)
	{
		int top = Start.keyboard.getTop();
		// All events share the down time, and each one comes 10 ms after the last.
		long t = SystemClock.uptimeMillis(), down = t;
		float x = 0, y = 0;
		for (int i = 0; i < codes.length; i++) {
			Keyboard.Key k = Start.key(codes[i]);
			// Key coordinates are relative to the keyboard, so the keyboard's top within the input
			// view is added to y.
			float tx = k.x + k.width / 2f, ty = top + k.y + k.height / 2f;
			// The first key gets a single ACTION_DOWN: s starts at 10, and the interpolation from
			// (0,0) then lands exactly on the key's centre. Each later key gets ten ACTION_MOVE
			// steps from the previous centre.
			for (int s = i == 0 ? 10 : 1; s <= 10; s++) {
				float px = x + (tx - x) * s / 10, py = y + (ty - y) * s / 10;
				int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
				Start.inputView.dispatchTouchEvent(MotionEvent.obtain(down, t += 10, action, px, py, 0));
			}
			x = tx;
			y = ty;
		}
		Start.inputView.dispatchTouchEvent(MotionEvent.obtain(down, t += 10, MotionEvent.ACTION_UP, x, y, 0));
		Start.idle(600);
	}

	@Test
	public void strokeOverLettersCommitsTheWord() throws Exception
	{
		SuggestionsTest.makeDictionaries();
		Start.service = null;
		Start.open(EditorInfo.TYPE_CLASS_TEXT, 0);
		Start.service.processKey(-520);
		Start.idle(100);
		stroke('h', 'e', 'l', 'o');
		assertEquals("hello", Start.text());
		// The other match for the stroke, "halo", stays in the candidate bar.
		assertEquals(Arrays.asList("halo"), Start.candidates());
		stroke('t', 'h', 'e');
		// The next stroke's word comes after a space.
		assertEquals("hello the", Start.text());
		stroke('q', 'x', 'z');
		assertEquals("hello the", Start.text());
		Start.service.processKey(-521);
		stroke('t', 'h', 'e');
		assertFalse(Start.text(), Start.text().substring("hello the".length()).contains("the"));
	}

	@Test
	public void gesturesDialogTurnsGestureLettersOn()
	{
		ClipboardHistoryTest.reset();
		JbKbdView.setJoinedLetters(false);
		Start.open(EditorInfo.TYPE_CLASS_TEXT, 0);
		Start.service.processKey(-522);
		AlertDialog dialog = (AlertDialog) ClipboardHistoryTest.dialog();
		dialog.getListView().performItemClick(dialog.getListView().getChildAt(0), 0, 0);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Start.idle(0);
		assertTrue(JbKbdView.isGestureInputEnabled());
	}
}
