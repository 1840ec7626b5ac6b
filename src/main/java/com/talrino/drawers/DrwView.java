/*
 * Hands measuring, drawing, touch handling and click enabling to a bound KeyboardDrawer, and falls
 * back to plain View behaviour while none is bound.
 */
package com.talrino.drawers;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/**
 * A view that a KeyboardDrawer measures, draws and hit-tests; holder is its per-view state
 * (a StyleHolder or an ItemList).
 */
public class DrwView extends View {
	private KeyboardDrawer drawer;
	public Object holder;

	public DrwView(Context context) {
		super(context);
	}

	public final void bind(KeyboardDrawer drawer, Object holder) {
		this.drawer = drawer;
		this.holder = holder;
		requestLayout();
		invalidate();
	}

	/**
	 * setMeasuredDimension is protected, so the drawer sets the size through this when its
	 * onMeasure returns true.
	 */
	public final void setMeasuredSize(int width, int height) {
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The drawer returns false to leave measuring to View.
		if (drawer == null || !drawer.onMeasure(this, widthMeasureSpec, heightMeasureSpec))
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (drawer != null)
			drawer.onDraw(this, canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (drawer != null && drawer.onTouch(event))
			return true;
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		// A disabled view swallows the click and returns false without running the click listener.
		if (drawer != null && !drawer.isEnabled(this))
			return false;
		return super.performClick();
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		// Redraws so the pressed state shows at once.
		invalidate();
	}
}
