/*
 * Drives the appearance rows of SetKbdActivity and measures the result. Key sizes come from the
 * keyboard model; colours, dark-pixel counts and dark-pixel positions come from bitmaps of the
 * drawn views. Many tests clear Start.service and reopen the input view, so a fresh start reloads
 * skin and fonts and the real keyboard can be compared with the preview. Native graphics mode
 * makes drawing produce real pixels.
 */
package com.talrino.JbakKeyboare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

import com.talrino.ctrl.FontSettings;
import com.talrino.ctrl.IntEditor;
import com.talrino.keyboard.KeyInfo;
import com.talrino.keyboard.KeyboardResources;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The appearance list: skin, key height, fonts, letter style and layout, on the preview and the
 * keyboard.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppearanceTest
{
	private SetKbdActivity screen;

	@Before
	public void open()
	{
		// The cached prefs, the language list and the shown language are statics that outlive
		// earlier tests.
		AppPrefs.clearPrefsCache();
		Language.reset();
		SetKbdActivity.layoutLanguage = null;
		// setup takes the activity through its lifecycle to the resumed, visible state, so the
		// list and the preview are laid out before each test.
		screen = Robolectric.buildActivity(SetKbdActivity.class).setup().get();
	}

	@After
	public void close()
	{
		// The letter style is kept in a static that outlives the test.
		AppPrefs.getOrOpenPrefs().edit().remove("key_drawer_flags").commit();
		KeyboardResources.options.setBits(AppPrefs.getKeyDrawerFlags());
	}

	/** The row of the list at position, as the list builds it. */
	private View row(int position)
	{
		return screen.adapter.getView(position, null, screen.listView);
	}

	/** The colour of the candidate bar above the keys, in the view holding both. */
	private static int barColour(View holder)
	{
		View bar = holder.findViewById(R.id.jb_candView);
		// The bar must be laid out, because a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
		bar.draw(new Canvas(bitmap));
		return bitmap.getPixel(1, bar.getHeight() / 2);
	}

	/**
	 * The dark pixels inside the key with the code as the view draws it: their count, and their
	 * mean x and y as fractions of the key's width and height.
	 */
	private static float[] ink(JbKbdView view, int code)
	{
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		KeyInfo key = view.findKey(code);
		float count = 0, x = 0, y = 0;
		// A 3 pixel inset on each side keeps the key's edges out of the count. With no dark pixel,
		// both means divide zero by zero and are NaN.
		for (int i = 3; i < key.width - 3; i++)
			for (int j = 3; j < key.height - 3; j++)
				if (Color.luminance(bitmap.getPixel(view.getPaddingLeft() + key.x + i, view.getPaddingTop() + key.y + j)) < 0.3f) {
					count++;
					x += i;
					y += j;
				}
		// A key 100 wide whose dark pixels average i = 70 gives an x of 0.7.
		return new float[] { count, x / count / key.width, y / count / key.height };
	}

	@Test
	public void skinColoursThePreviewAndTheKeyboard()
	{
		int preview = barColour(screen.getRootView());
		Start.open(InputType.TYPE_CLASS_TEXT, 0);
		int keyboard = barColour(Start.inputView);
		// Row 2's next button switches the skin. Both the preview bar and a reopened keyboard must
		// then change colour.
		row(2).findViewById(R.id.next).performClick();
		Start.idle(0);
		assertNotEquals(preview, barColour(screen.getRootView()));
		Start.open(InputType.TYPE_CLASS_TEXT, 0);
		assertNotEquals(keyboard, barColour(Start.inputView));
	}

	@Test
	public void keyHeightAndItsDefault()
	{
		int height = screen.keyboardView.getKeyboard().getKeys().get(0).height;
		View row = row(3);
		// The plus must raise the first key's height in the preview and, after reopening, on the
		// keyboard. The default button must restore the exact original height.
		row.findViewById(R.id.plus).performClick();
		assertTrue(screen.keyboardView.getKeyboard().getKeys().get(0).height > height);
		Start.open(InputType.TYPE_CLASS_TEXT, 0);
		assertTrue(Start.keyboard.getKeyboard().getKeys().get(0).height > height);
		row.findViewById(R.id.defaultValue).performClick();
		assertEquals(height, screen.keyboardView.getKeyboard().getKeys().get(0).height);
	}

	@Test
	public void heldPlusKeepsSteppingTheSize()
	{
		IntEditor size = row(4).findViewById(R.id.es_font_size);
		int before = size.getValue();
		View plus = size.findViewById(R.id.plus);
		// The plus is held for 1000 ms of idle time between the down and up events. The value must
		// end more than two above where it started.
		plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Start.idle(1000);
		plus.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
		assertTrue(size.getValue() > before + 2);
	}

	@Test
	public void typefaceChoiceAndDefaultOfAnEditorWithItsOwnStyle()
	{
		// The editor has its own style of size 30, so default must return to 30.
		FontSettings font = new FontSettings(screen, "pTestFont", new TextStyle().setSize(30));
		font.findViewById(R.id.typeface).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		assertEquals(2, font.getTextStyle().getTypeface());
		assertEquals(0, font.getTextStyle().getStyle());
		font.findViewById(R.id.plus).performClick();
		font.findViewById(R.id.defaultValue).performClick();
		assertEquals(30, font.getFontSize());
	}

	@Test
	public void largerMainFontGivesLargerLabels()
	{
		IntEditor size = row(4).findViewById(R.id.es_font_size);
		// Row 4 holds the main font size, and the drawer's text paint must take the new size to
		// within 0.1.
		size.setValue(size.getValue() + 10);
		// A new start of the keyboard service loads the skin and its fonts.
		Start.service = null;
		Start.open(InputType.TYPE_CLASS_TEXT, 0);
		assertEquals(size.getValue(), KeyboardUtils.getDrawableCache().textPaint.getTextSize(), 0.1f);
	}

	@Test
	public void anotherLayoutChangesTheRows()
	{
		int width = screen.keyboardView.getKeyboard().getKeys().get(0).width;
		// Row 1 switches layout. The first key's width must change, and the opened keyboard must
		// match the preview exactly.
		row(1).findViewById(R.id.next).performClick();
		assertNotEquals(width, screen.keyboardView.getKeyboard().getKeys().get(0).width);
		Start.open(InputType.TYPE_CLASS_TEXT, 0);
		assertEquals(screen.keyboardView.getKeyboard().getKeys().get(0).width, Start.keyboard.getKeyboard().getKeys().get(0).width);
	}

	@Test
	public void mainAlignmentRightPutsTheLettersRight()
	{
		// Index 1 of ink is the mean x, so the letter must move right by more than a fifth of the
		// key width.
		float centred = ink(screen.keyboardView, 'q')[1];
		row(7).findViewById(R.id.main_align).findViewById(R.id.next).performClick();
		assertTrue(ink(screen.keyboardView, 'q')[1] > centred + 0.2f);
	}

	@Test
	public void smallAlignmentBottomPutsTheLongPressCharactersDown()
	{
		// Gives the key a long-press character so there is a small label to measure.
		screen.keyboardView.findKey('q').popupCharacters = "1";
		float top = ink(screen.keyboardView, 'q')[2];
		row(7).findViewById(R.id.small_align).findViewById(R.id.prew).performClick();
		// Index 2 is the mean y, so the small label must move down by more than a twentieth of the
		// key height.
		assertTrue(ink(screen.keyboardView, 'q')[2] > top + 0.05f);
	}

	@Test
	public void largerSecondFontGivesLargerLongPressCharacters()
	{
		Start.open(InputType.TYPE_CLASS_TEXT, 0);
		Start.keyboard.findKey('q').popupCharacters = "1";
		float small = ink(Start.keyboard, 'q')[0];
		IntEditor size = row(5).findViewById(R.id.es_font_size);
		size.setValue(size.getValue() + 10);
		Start.service = null;
		Start.open(InputType.TYPE_CLASS_TEXT, 0);
		Start.keyboard.findKey('q').popupCharacters = "1";
		// Index 0 is the dark-pixel count, and a larger second font must add more than 30 % ink.
		assertTrue(ink(Start.keyboard, 'q')[0] > small * 1.3f);
	}

	@Test
	public void largerLabelFontGivesLargerFunctionKeysOnly()
	{
		Start.open(InputType.TYPE_CLASS_TEXT, 0);
		float shift = ink(Start.keyboard, -1)[0], letter = ink(Start.keyboard, 'q')[0];
		IntEditor size = row(6).findViewById(R.id.es_font_size);
		size.setValue(size.getValue() + 10);
		Start.service = null;
		Start.open(InputType.TYPE_CLASS_TEXT, 0);
		// Code -1 is a function key here. Its ink must grow by over 30 %, while the letter's count
		// stays exactly the same.
		assertTrue(ink(Start.keyboard, -1)[0] > shift * 1.3f);
		assertEquals(letter, ink(Start.keyboard, 'q')[0], 0f);
	}

	@Test
	public void capitalsTakeTheSecondFontWithoutOneFont()
	{
		screen.keyboardView.setShifted(true);
		// Shifted, the letter draws as a capital; toggling one font must lower its dark-pixel
		// count.
		float one = ink(screen.keyboardView, 'q')[0];
		row(7).findViewById(R.id.one_font_for_small_and_upper).performClick();
		// the second font is by default the main font's size, but not bold
		assertTrue(ink(screen.keyboardView, 'q')[0] < one);
	}
}
