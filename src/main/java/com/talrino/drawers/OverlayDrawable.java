/*
 * Paints the kept background, then, while showOverlay is true, the owner's content over it;
 * setBounds gives the background the same bounds so both cover one area.
 */
package com.talrino.drawers;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;

/**
 * Drawable that draws the owner's content on top of the original view background
 */
public class OverlayDrawable extends ShapeDrawable {
	Drawable background;
	private ViewDrawer owner;
	boolean showOverlay = true;
	public OverlayDrawable(ViewDrawer owner) {
		this.owner = owner;
	}
	@Override
	public void draw(Canvas canvas) {
		if (background != null)
			background.draw(canvas);
		if (showOverlay)
			owner.drawContent(canvas);
	}
	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		if (background != null)
			background.setBounds(left, top, right, bottom);
	}
}
