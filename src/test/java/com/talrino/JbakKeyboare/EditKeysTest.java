/*
 * Types "one two three" into a text field before each test and checks that the edit keys act on
 * it. The tests cover emptying and restoring the whole text, moving the cursor and selecting, and
 * replacing a range given by text positions.
 */
package com.talrino.JbakKeyboare;

import static org.junit.Assert.assertEquals;

import android.text.InputType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Issue 5: the edit keys of the edit-text keyboard act on the field. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditKeysTest
{
	@After
	public void reset()
	{
		AppPrefs.clearPrefsCache();
		Language.reset();
	}

	@Before
	public void typeText()
	{
		reset();
		Start.open(InputType.TYPE_CLASS_TEXT, 0);
		Start.type("one two three{-25}");
	}

	@Test
	public void selectAllCutAndPaste()
	{
		Start.type("{-323}{-322}");
		// The first two keys leave the field empty; the third brings the removed text back whole.
		assertEquals("", Start.text());
		Start.type("{-321}");
		assertEquals("one two three", Start.text());
	}

	@Test
	public void arrowsMoveTheCursorAndShiftArrowsSelect()
	{
		Start.type("{-326}{-326}{-2}x");
		// Two -326 presses leave the cursor two characters before the end, so x lands between
		// "thr" and "ee".
		assertEquals("one two thrxee", Start.text());
		Start.type("{-25}{-305}{-327}{-1}{-327}{-327}");
		assertEquals(1, Start.edit.getSelectionStart());
		assertEquals(3, Start.edit.getSelectionEnd());
	}

	@Test
	public void replaceRangeTakesPositionsInTheText()
	{
		// Positions 4 to 7 cover "two", with the end exclusive.
		Start.service.inputHandler.replaceRange(4, 7, "2");
		assertEquals("one 2 three", Start.text());
	}
}
