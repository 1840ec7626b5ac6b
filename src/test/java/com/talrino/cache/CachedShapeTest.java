/*
 * Checks that a two-colour CachedShape drawn with a null second argument completes without an
 * exception.
 */
package com.talrino.cache;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CachedShapeTest
{
	@Test
	public void gradientWithoutSizeDrawsNothing()
	{
		// The test passes as long as draw throws nothing.
		new CachedShape(0xff686868, 0xff404040).draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)), null);
	}
}
