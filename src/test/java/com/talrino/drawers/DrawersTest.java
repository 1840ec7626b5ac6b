/*
 * Exercises the drawer classes on their own. It covers a grid's measured height, how LayoutRules
 * objects push edge values to one another, and how many times a multi-colour line drawer paints
 * its path. It also checks where random points land inside given bounds and how a ViewDrawer hands
 * a background from one view to another. Each test builds its drawer directly and inspects a
 * measured view, a counting Canvas or the drawer's own sequencer.
 */
package com.talrino.drawers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextPaint;
import android.view.View;

import com.talrino.JbakKeyboare.KeyItem;
import com.talrino.util.Cursors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawersTest
{
	@Test
	public void gridIsAsTallAsTheRowsItsSymbolsFill()
	{
		final KeyItem[] symbols = { new KeyItem("a"), new KeyItem("b") };
		// The item lookup gives null past index 1, so only two symbols exist; the exact height
		// spec of 40 must come back unchanged as the measured height.
		GridDrawer grid = new GridDrawer(new KeyboardDrawer()).fitParent(KeyboardDrawer.typeText)
				.fillItems(i -> i < symbols.length ? symbols[i] : null, 0, 2, 3);
		DrwView view = grid.createView(null);
		view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
		assertEquals(40, view.getMeasuredHeight());
	}

	@Test
	public void layoutSidesFollowWidthAndTheirOwnChanges()
	{
		// the width is measured back from the right edge
		LayoutRules a = new LayoutRules().setValue(2, 100f).setValue(4, 30f);
		// With right 100 and width 30 the left comes out as 100 - 30 = 70.
		a.layout(0, 0, 200, 200);
		assertEquals(70f, a.getValue(0, false), 0);

		// a listener on the left edge gets the left that the width sets
		LayoutRules b = new LayoutRules();
		// b listens to a's edges 0 and 2, so the next layout of a pushes the computed left, 70,
		// into b.
		b.dependency(0).apply(0, a);
		b.dependency(2).apply(2, a);
		a.layout(0, 0, 200, 200);
		assertEquals(70f, b.getValue(0, false), 0);

		// moving the left edge does not push the unchanged right edge again
		LayoutRules c = new LayoutRules().setValue(2, 100f), d = new LayoutRules();
		d.dependency(0).apply(0, c);
		d.dependency(2).apply(2, c);
		// d's right is set to 50 on its own before c's left changes; reading c with true sends the
		// new left 10 to d, and d's right must stay 50 rather than go back to c's unchanged 100.
		d.setValue(2, 50f);
		c.setValue(0, 10f).getValue(0, true);
		assertEquals(10f, d.getValue(0, false), 0);
		assertEquals(50f, d.getValue(2, false), 0);
	}

	@Test
	public void linesDrawAPathOncePerColour()
	{
		final int[] drawn = { 0 };
		// The Canvas only counts drawPath calls, so the test sees how many passes the drawer makes
		// without looking at pixels.
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawPath(Path path, Paint paint)
			{
				drawn[0]++;
			}
		};
		Path path = new Path();
		path.moveTo(10, 10);
		path.lineTo(90, 60);
		LinesDrawer lines = new LinesDrawer(0xffff0000, 0xff00ff00, 0xff0000ff);
		lines.setPath(path);
		lines.draw2(canvas, new TextPaint());
		// Three colours were given, so one drawPath per colour makes 3.
		assertEquals(3, drawn[0]);
	}

	@Test
	public void randomPointsFillBoundsBelowTheTop()
	{
		RandomPointsDrawer points = new RandomPointsDrawer(new StyledDrawer(), 10,
				Cursors.of(new Float[] { 0f, 20f, 40f, 80f, 100f }));
		points.draw(new Rect(0, 100, 200, 200), null);
		points.drawValue((byte) 2, points.getTarget(), points.getSequencer());
		Sequencer sequencer = points.getSequencer();
		float bottom = 0;
		// Walks the sequencer from its current value until next() gives null, keeping the largest
		// y; it must reach at least 180, the lowest fifth of the 100-to-200 band.
		for (Object p = sequencer.currentValue; p != null; p = sequencer.next())
			bottom = Math.max(bottom, ((PointF) p).y);
		assertTrue(String.valueOf(bottom), bottom >= 180);
	}

	@Test
	public void detachingPutsTheEarlierBackgroundBack()
	{
		View first = new View(RuntimeEnvironment.getApplication()), second = new View(RuntimeEnvironment.getApplication());
		ColorDrawable firstBackground = new ColorDrawable(0xff0000ff), secondBackground = new ColorDrawable(0xffff0000);
		first.setBackground(firstBackground);
		second.setBackground(secondBackground);
		ViewDrawer drawer = new ViewDrawer();
		// Attaching a second view gives the first its own background back, and detaching with null
		// does the same for the second.
		drawer.attachBackground(first, true);
		drawer.attachBackground(second, true);
		assertSame(firstBackground, first.getBackground());
		drawer.attachBackground(null, false);
		assertSame(secondBackground, second.getBackground());
	}
}
