/*
 * Checks PropertyList built from alternating key and value arguments or over a set, as well as the
 * empty default IntRange.
 */
package com.talrino.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PropertyListTest
{
	@Test
	public void matchesComparesEveryKeyGiven()
	{
		PropertyList a = new PropertyList("k1", 1, "k2", 2, "k3", 3);
		PropertyList b = new PropertyList("k1", 1, "k2", 2, "k3", 4);
		// a and b differ only at k3 (3 against 4), so matching on k1 alone succeeds and matching
		// on all three keys fails.
		assertTrue(a.matches(b, "k1"));
		assertFalse(a.matches(b, "k1", "k2", "k3"));
	}

	@Test
	public void toArrayTakesValuesOfAnyType()
	{
		assertArrayEquals(new Object[] { 1, "two" }, new PropertyList("a", 1, "b", "two").toArray());
	}

	@Test
	public void setStoreKeepsPutAndRemove()
	{
		// Backed by a LinkedHashSet, the list still answers get by key and removeAt by position;
		// removing index 0 of its only entry leaves it empty.
		PropertyList list = new PropertyList(new LinkedHashSet());
		list.put("a", 1);
		assertEquals(1, list.get("a"));
		list.removeAt(0);
		assertTrue(list.isEmpty());
	}

	@Test
	public void defaultRangeIsEmpty()
	{
		IntRange range = new IntRange();
		assertEquals(0, range.size());
		// The default range holds nothing, not even 0 or -1.
		assertFalse(range.contains(0));
		assertFalse(range.contains(-1));
	}
}
