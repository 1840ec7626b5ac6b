/*
 * Wraps one KeyInfo with two public drawing flags and hands out its icons as bitmaps. Only
 * BitmapDrawable icons convert; any other drawable gives null.
 */
package com.talrino.keys;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.talrino.keyboard.KeyInfo;

/**
 * Drawing state of one key: highlighted (a shift or mode key that is on) and selected.
 */
public final class KeyState {
	private final KeyInfo key;
	public boolean highlighted;
	public boolean selected;

	public KeyState(KeyInfo key) {
		this.key = key;
	}

	public KeyInfo getKey() {
		return key;
	}

	public Bitmap getIcon() {
		return toBitmap(key.icon);
	}

	/** The long-press icon: the preview icon, else the key's icon when it has no alternatives. */
	public Bitmap getAltIcon() {
		// A key that has alternatives but no preview icon gets null, so no icon stands in for the
		// alternatives.
		return toBitmap(key.iconPreview != null ? key.iconPreview : key.getAltLabel() == null ? key.icon : null);
	}

	private static Bitmap toBitmap(Drawable d) {
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}
}
