/*
 * Makes one colour filter from the skin's text colour on first use and reuses it for every button
 * until init clears it.
 */
package com.talrino.keys;

import android.graphics.ColorFilter;
import android.widget.ImageView;

import com.talrino.JbakKeyboare.KeyboardUtils;

/**
 * Tints image buttons with the text colour of the current skin.
 */
public final class ButtonStyler {
	private static ColorFilter filter;

	/** Called when a skin loads: the next button takes the new colour. */
	public static void init() {
		filter = null;
	}

	public static void style(ImageView view) {
		// Filled lazily, so a skin loaded after init is read only when a button is next styled.
		if (filter == null)
			filter = android.support.v4.app.f.c(KeyboardUtils.getDrawableCache().getColor(true));
		view.setColorFilter(filter);
	}
}
