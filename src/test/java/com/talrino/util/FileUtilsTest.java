/*
 * Checks that sanitizeFileName turns each listed special character into an underscore and hands an
 * already plain name back as the same String.
 */
package com.talrino.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class FileUtilsTest
{
	@Test
	public void sanitizeFileNameReplacesEveryListedCharacter()
	{
		assertEquals("a_b_c_d_e_f_g_h_i_j.txt", FileUtils.sanitizeFileName("a?b:c\"d*e|f/g\\h<i>j.txt"));
		String clean = "plain name.txt";
		assertSame(clean, FileUtils.sanitizeFileName(clean));
	}
}
