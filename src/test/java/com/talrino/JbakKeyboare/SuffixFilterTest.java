package com.talrino.JbakKeyboare;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class SuffixFilterTest
{
	@Test
	public void acceptsOnlyListedSuffixes()
	{
		SuffixFilter filter = new SuffixFilter(".xml", ".dic");
		assertTrue(filter.accept(new File("."), "en_qwerty.xml"));
		assertFalse(filter.accept(new File("."), "en_qwerty.txt"));
		assertFalse(new SuffixFilter().accept(new File("."), "a.xml"));
	}
}
