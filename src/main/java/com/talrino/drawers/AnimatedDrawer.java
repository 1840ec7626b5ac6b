package com.talrino.drawers;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.talrino.util.ColorSequence;
import com.talrino.util.Colors;
import com.talrino.util.Cursors;
import com.talrino.util.FlagSet;
import com.talrino.util.LinearSeriesCursor;
import com.talrino.util.Wrapper;

/**
 * Circular drawer that animates its items with position, color and slide animations
 * and switches to the next animation mode every few seconds
 */
public class AnimatedDrawer extends CircularTraversal {
	/**
	 * EFFECT_FADE is taken from 0, separately from ANIMATING_FLAG.
	 */
	public static final int
			ANIMATING_FLAG = FlagSet.nextFlagValue(flagRestore),
			EFFECT_FADE = FlagSet.nextFlagValue(0);
	static private int MODE_SPIN = Wrapper.nextId();
	static private int MODE_FADE = Wrapper.nextId();
	/**
	 * LAST_MODE is fixed before MODE_SLIDE is allocated, so it equals MODE_FADE.
	 */
	static int LAST_MODE = MODE_FADE;
	static private int MODE_SLIDE = Wrapper.nextId();
	public static final int MODE_NONE = Wrapper.nextId();
	/** The last flag bit this class uses. */
	public static final int LAST_FLAG = ANIMATING_FLAG;
	//current mode we use as animator
	int modeIndex;
	//effect mode manipulating items
	int mode, centerIndex = 0;
	private float pivot;
	long lastChangeTime;
	ValueDrawer positionAnim, alphaAnim, slideAnim;
	private boolean horizontal = true;
	ValueDrawer effect;
	private PointF scale = new PointF(0, 0);
	public AnimatedDrawer() {
		// With limit 11, centerIndex is 5.
		setLimit(11);
		centerIndex = limit/2;
		new StyledDrawer();
		initAnimations();
	}
	private void initAnimations() {
		positionAnim = new ValueDrawer(new PointF(50, 50));
		alphaAnim = new ValueDrawer(Colors.DEFAULT);
		slideAnim = new ValueDrawer(0f);
	}
	public final AnimatedDrawer init() {
		initAnimations();
		return this;
	}
	public final AnimatedDrawer setImage(Drawable image) {
		setBitmap(((BitmapDrawable) image).getBitmap());
		return this;
	}
	/** Sets only the effect mode, keeping the current animator. */
	public final AnimatedDrawer setAnimation(Byte effect) {
		this.mode = effect.intValue();
		return this;
	}
	/** Set animation mode, perform initialization of animation drawers
	 * @param mode requested animation mode
	 * @return this drawer
	 */
	public final AnimatedDrawer setMode(int mode) {
		this.modeIndex = mode;
		lastChangeTime = System.currentTimeMillis();
		//wake all triggers again in case reuse same mode
		initAnimations();
		if (mode == MODE_SPIN) {
			this.mode = 0;
			setHorizontal(false);
		}
		else if (mode == MODE_FADE) {
			this.mode = EFFECT_FADE;
			setHorizontal(false);
		}
		else {
			this.mode = mode;
			setHorizontal(true);
		}
		float x = ((PointF) positionAnim.value).x, y = ((PointF) positionAnim.value).y, range = ((PointF) positionAnim.value).x;
		// The default (50,50) animates from (25,5) to (75,80) in 20 steps.
		positionAnim.appendRange(new PointF(x/2, 5), new PointF(x + x/2, 80), 20);
		positionAnim.refresh();
		alphaAnim.setIterator(new ColorSequence().withColors(8, new Integer[] {-16776961, Colors.DEFAULT, -256, -16711681, -65281, Colors.DEFAULT}).build());
		alphaAnim.refresh();
		if (this.mode == 0) {
			Sequencer s = new Sequencer();
			s.appendIterator(new LinearSeriesCursor(0, limit - 1, limit));
		}
		else if (this.mode == MODE_SLIDE) {
			slideAnim.appendRange(0 - ((PointF) positionAnim.value).x, ((PointF) positionAnim.value).x, 100);
			slideAnim.refresh();
		}
		else {
			Sequencer s = new Sequencer();
			s.appendIterator(Cursors.ofObject(centerIndex));
			slideAnim.appendRange(-20f, 20f, limit / 2);
			slideAnim.refresh();
		}
		return this;
	}
	public final AnimatedDrawer useThirtyPercentPosition() {
		((PointF) positionAnim.value).set(30, 30);
		return this;
	}
	private AnimatedDrawer setHorizontal(boolean value) {
		horizontal = value;
		return this;
	}
	public final BaseDrawer createAnimation() {
		effect = new AnimatedDotsDrawer(this, new PointF(0, 0));
		Sequencer s = new Sequencer();
		return new ClickActionDrawer(this, this, s);
	}
	private void translateCanvas(Canvas canvas, float tr1, float tr2, boolean reverse) {
		float tw = horizontal? tr1: tr2;
		float th =  horizontal? tr2: tr1;
		if (reverse) {
			tw = 0 - tw;
			th = 0 - th;
		}
		canvas.translate(tw, th);
	}
	@Override
	protected final boolean drawState(DrawState drawing) {
		if (isFlagSet(ANIMATING_FLAG)) {
			visit(drawing);
			return true;
		}
		else
			return super.drawState(drawing);
	}
	@Override
	protected final boolean matches(DrawState drawing, int state) {
		if (isAt(state)) {
			// Positions are percentages of the bounds, so x 50 with a width of 200 gives 100
			// pixels.
			scale.set(((PointF) positionAnim.getItem(state)).x * drawing.bounds.width() / 100f, ((PointF) positionAnim.getItem(state)).y * drawing.bounds.height() / 100f);
			// The first item is shifted limit/2 steps back. With limit 11 and scale.x 100 that is
			// -500.
			pivot = (0 - limit/2) * scale.x;
		}
		//convert percentage to pixels
		//fix zero position break (centerIndex)
		float delta = ((Float) slideAnim.getItem(state)).floatValue() * drawing.bounds.height() / 100f;
		if (state == centerIndex)
			delta = 0;
		float percent;
		if (state == centerIndex)
			percent = 100;
		else {
			int half = limit/2;
			int d = state;
			//overlap the top of circular list by the bottom
			if (Math.abs(state - centerIndex) > half)
				if (state > centerIndex)
					d = state - limit;
				else
					d = limit + state;
			int distance = Math.abs(d - centerIndex);
			float steps = half + 1;
			// With limit 11 the half is 5 and the steps are 6. A distance of 1 gives 83.3 percent
			// and a distance of 5 gives 16.7.
			percent = (steps - distance) * (100f / steps);
		}
		//fade correction
		int alpha = (int) ((percent < 100 ? percent/2 : percent) / 100f * 255f);
		drawing.paint.setAlpha(alpha);
		translateCanvas(drawing.canvas, pivot, delta, false);
		float scale = percent / 100f;
		if (effect != null)
			effect.onDraw(drawing);
		// A zero scale skips canvas scaling, which keeps 1/scale away from zero.
		if (scale == 0f)
			traverse(drawing);
		else {
			//avoid zoom and pivot affect
			drawing.canvas.scale(scale, scale, drawing.bounds.centerX(), drawing.bounds.centerY());
			traverse(drawing);
			drawing.canvas.scale(1 / scale, 1 / scale, drawing.bounds.centerX(), drawing.bounds.centerY());
		}
		// Only delta is undone. The pivot shift stays, so each later item lands one scale.x
		// further along.
		translateCanvas(drawing.canvas, 0, delta, true);
		pivot = this.scale.x;
		return false;
	}
	/** Advance the animations by one frame, switch to the next mode after 4 seconds
	 */
	void nextFrame() {
		// After 4000 ms the mode advances, wrapping to 0 after LAST_MODE.
		if (System.currentTimeMillis() - lastChangeTime > 4000L)
			setMode(modeIndex == LAST_MODE ? 0 : modeIndex + 1);
		else {
			if (!isFlagSet(ANIMATING_FLAG) && alphaAnim != null) {
				alphaAnim.refresh();
				// The color filter is applied only when state.type is 3.
				if (state.type == 3)
					setParam((byte) 69, new PorterDuffColorFilter(((Integer) alphaAnim.value).intValue(), PorterDuff.Mode.SRC_ATOP));
			}
			positionAnim.refresh();
			if (mode == 0)
				slideAnim.refresh();
			else
				slideAnim.fillItems(limit);
		}
	}
}
