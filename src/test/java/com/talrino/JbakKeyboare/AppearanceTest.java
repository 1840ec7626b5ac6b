package com.talrino.JbakKeyboare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.InputType;
import android.view.View;

import com.talrino.ctrl.IntEditor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The appearance list: skin, key height, main font and layout, on the preview and the keyboard. */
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
		screen = Robolectric.buildActivity(SetKbdActivity.class).setup().get();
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
		Bitmap bitmap = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
		bar.draw(new Canvas(bitmap));
		return bitmap.getPixel(1, bar.getHeight() / 2);
	}

	@Test
	public void skinColoursThePreviewAndTheKeyboard()
	{
		int preview = barColour(screen.getRootView());
		Start.open(InputType.TYPE_CLASS_TEXT, 0);
		int keyboard = barColour(Start.inputView);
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
		row.findViewById(R.id.plus).performClick();
		assertTrue(screen.keyboardView.getKeyboard().getKeys().get(0).height > height);
		Start.open(InputType.TYPE_CLASS_TEXT, 0);
		assertTrue(Start.keyboard.getKeyboard().getKeys().get(0).height > height);
		row.findViewById(R.id.defaultValue).performClick();
		assertEquals(height, screen.keyboardView.getKeyboard().getKeys().get(0).height);
	}

	@Test
	public void largerMainFontGivesLargerLabels()
	{
		IntEditor size = row(4).findViewById(R.id.es_font_size);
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
		row(1).findViewById(R.id.next).performClick();
		assertNotEquals(width, screen.keyboardView.getKeyboard().getKeys().get(0).width);
		Start.open(InputType.TYPE_CLASS_TEXT, 0);
		assertEquals(screen.keyboardView.getKeyboard().getKeys().get(0).width, Start.keyboard.getKeyboard().getKeys().get(0).width);
	}
}
