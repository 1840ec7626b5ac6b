/*
 * Renders the keyboard into a bitmap and reads the colour inside the q key. It checks that this
 * colour changes after the settings screen's next button picks another skin and the screen is
 * paused.
 */
package com.talrino.JbakKeyboare;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.inputmethodservice.Keyboard;
import android.text.InputType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The keys are drawn with the current skin, and take another one when the settings screen is left. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeySkinTest
{
	/** The colour of the drawn keyboard in the key q, below its label. */
	private static int keyColour()
	{
		Keyboard.Key q = Start.key('q');
		Bitmap bitmap = Bitmap.createBitmap(Start.keyboard.getWidth(), Start.keyboard.getHeight(), Bitmap.Config.ARGB_8888);
		Start.keyboard.draw(new Canvas(bitmap));
		// The keyboard view itself is drawn, so key coordinates need no offset.
		return bitmap.getPixel(q.x + q.width / 2, q.y + q.height * 4 / 5);
	}

	@Test
	public void keysTakeTheChosenSkin()
	{
		AppPrefs.clearPrefsCache();
		Start.service = null;
		// With no service left, open is expected to start a new one that uses the default design.
		Start.open(InputType.TYPE_CLASS_TEXT, 0);
		int before = keyColour();
		// the default design has light keys
		assertTrue(Integer.toHexString(before), Color.red(before) > 0xc0 && Color.green(before) > 0xc0 && Color.blue(before) > 0xc0);
		ActivityController<SetKbdActivity> settings = Robolectric.buildActivity(SetKbdActivity.class).setup();
		// Clicks the next button in the list's third row; pausing the screen then applies the
		// choice to the open keyboard.
		settings.get().adapter.getView(2, null, settings.get().listView).findViewById(R.id.next).performClick();
		settings.pause();
		assertNotEquals(before, keyColour());
	}
}
