/*
 * Checks that TextLayout, fitting three lines into a style that allows two, only ever sets text
 * sizes at or below the starting 20.
 */
package com.talrino.util;

import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.text.TextPaint;

import com.talrino.JbakKeyboare.TextStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextLayoutTest
{
	@Test
	public void tooManyLinesOnlyShrinkTheText()
	{
		TextPaint paint = new TextPaint()
		{
			@Override public void setTextSize(float size)
			{
				// Every size the layout sets passes through here, so any growth above 20 fails the
				// test from inside the paint; the first call, with 20, passes.
				assertTrue("size " + size, size <= 20);
				super.setTextSize(size);
			}
		};
		paint.setTextSize(20);
		TextLayout layout = new TextLayout();
		layout.setText("a\nb\nc");
		layout.layout(paint, new RectF(0, 0, 200, 1000), new TextStyle().setMaxLines(2));
	}
}
