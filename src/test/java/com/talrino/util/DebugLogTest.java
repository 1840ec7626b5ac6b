/*
 * Checks DebugLog's text form for a list and an int array, and that logElapsed gives 0 when no
 * timer was started for the object.
 */
package com.talrino.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebugLogTest
{
	@Test
	public void listsAndArraysReadAsText()
	{
		assertEquals("[a, b]", DebugLog.valueToString(Arrays.asList("a", "b")));
		assertEquals("[1, 2]", DebugLog.valueToString(new int[] { 1, 2 }));
	}

	@Test
	public void elapsedBeforeAnyTimerIsZero()
	{
		// Timing is turned on with a sink that drops all output; the finally turns it back off
		// with flags 0 and null, so later tests run without it.
		DebugLog.init(DebugLog.timingFlag, (tag, text) -> { });
		try {
			assertEquals(0L, DebugLog.logElapsed(this, "section"));
		} finally {
			DebugLog.init(0, null);
		}
	}
}
