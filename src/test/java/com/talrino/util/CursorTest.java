/*
 * Checks edge cases of the cursor utilities: joining cursors, removing from an array-backed nested
 * cursor, one-step series, out-of-range access on a Sequence, and lookup of a path through nested
 * wrapped lists.
 */
package com.talrino.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.PointF;

import com.talrino.text.Sequence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CursorTest
{
	@Test
	public void compositeJoinsEveryChild()
	{
		CompositeCursor joined = new CompositeCursor(Cursors.ofArray("a", "b"), Cursors.ofArray("c"));
		assertEquals(3, joined.size());
		assertEquals("c", joined.last());
		// A composite with no children has size 0.
		assertEquals(0, new CompositeCursor(new Cursor[0]).size());
	}

	@Test
	public void removingFromAnArrayTakesTheCurrentElement()
	{
		NestedCursor cursor = Cursors.nestedOf(new Object[] { "a", "b", "c" });
		// After seek(1), removeCurrent gives b and the later element shifts down, so index 1 then
		// holds c.
		cursor.seek(1);
		assertEquals("b", cursor.removeCurrent());
		assertEquals("c", cursor.get(1));
	}

	@Test
	public void seriesOfOneIsItsStart()
	{
		// A series from 2 to 8 in 1 step gives only its start, 2, as its first value; the point
		// series does the same with (1, 2).
		assertEquals(Float.valueOf(2f), new LinearSeriesCursor<>(2f, 8f, 1).next());
		PointF point = (PointF) Cursors.pointSeries(new PointF(1, 2), new PointF(5, 6), 1).next();
		assertEquals(new PointF(1, 2), point);
	}

	@Test
	public void indexPastTheEndFindsNothing()
	{
		Sequence items = new Sequence();
		items.add("a").add("b");
		// Index 2 is one past the end of two items: both get and removeAt give null, and the
		// content stays "ab".
		assertNull(items.get(2));
		assertNull(items.removeAt(2));
		assertEquals("ab", items.toString());
	}

	@Test
	public void pathFollowsEveryKey()
	{
		// getPath takes one key per nesting level: 1 picks b in a flat list, and 0, 0, 0 goes
		// three lists deep to x.
		assertEquals("b", TreeIterator.getPath(Wrapper.listOf("a", "b"), "none", 1));
		Object tree = Wrapper.listOf(Wrapper.listOf(Wrapper.listOf("x")));
		assertEquals("x", TreeIterator.getPath(tree, "none", 0, 0, 0));
	}
}
