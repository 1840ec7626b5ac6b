package com.talrino.drawers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewTreeObserver;

import com.talrino.util.DebugLog;
import com.talrino.util.FlagMap;
import com.talrino.util.FlagSet;
import com.talrino.util.MessageListener;
import com.talrino.util.Pair;
import com.talrino.util.PropertyList;
import com.talrino.util.ViewUtils;
import com.talrino.util.Wrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Hosts child drawers and draws them on a view or on top of the view background
 */
public class ViewDrawer extends StyledDrawer implements ViewTreeObserver.OnGlobalLayoutListener {
	/**
	 * Each flag takes the next value after the one before it, so these two bits follow flagRestore
	 * and overlap neither it nor each other.
	 */
	private static final int 
		DRAWING_FLAG = FlagSet.nextFlagValue(flagRestore),
		ATTACHED_FLAG = FlagSet.nextFlagValue(DRAWING_FLAG);
	private AnimationQueue helper; 
	private Rect bounds = new Rect();
	protected TextPaint paint = android.support.v4.app.f.h();
	/**
	 * The helper is created lazily and only when create is true, so getHelper always creates it
	 * and hasHelper never does.
	 */
	private AnimationQueue obtainHelper(boolean create) {
		if (helper == null && create)
			helper = new AnimationQueue(this);
		return helper;
	}
	public final AnimationQueue getHelper() {
		return obtainHelper(true);
	}
	private boolean hasHelper() {
		return obtainHelper(false) != null;
	}
	public final ViewDrawer setChild(int child, StyledDrawer what) {
		getChildren().putValue(child, what);
		return this;
	}
	public final FlagMap getChildren() {
		// The child map is kept as parameter 79 and created on first access, so getChildren never
		// returns null.
		FlagMap out = (FlagMap) getOr((byte) 79, null);
		if (out == null) {
			out = new FlagMap();
			setParam((byte) 79, out);
		}
		return out;
	}
	public final StyledDrawer getChild(int id, Class drawerClass) {
		return (StyledDrawer) getChildren().getOrCreate(id, drawerClass);
	}
	public final StyledDrawer getLastChild(Class drawerClass) {
		return getChild(getChildren().size(), drawerClass);
	}
	public final StyledDrawer getChildAt(int pos) {
		return getChild(pos, StyledDrawer.class);
	}
	public final int childCount() {
		return getChildren().size();
	}
	/** Shows or hides the drawer, resuming or pausing its animations. */
	public final ViewDrawer setActive(boolean active) {
		setHidden(!active);
		if (active)
			getHelper().resume(false);
		else if (hasHelper())
			obtainHelper(false).pause();
		return this;
	}
	/** Lays the children out again and redraws them. */
	public final void reload() {
		for (Object child: getChildren().values())
			((StyledDrawer) child).markDirty();
		invalidate(false);
	}
	/** Draws on the view; its animations run while active. */
	public final void updateState(View view, boolean active) {
		setView(view, active);
		if (!active && hasHelper())
			obtainHelper(false).pause();
	}
	/**
	 * Invalidate underlying view or attached background
	 * @param useThread post the invalidation instead of invalidating directly
	 * @return true if a background or a view was invalidated
	 */
	public final boolean invalidate(boolean useThread) {
		// While attached as a background, invalidating the overlay drawable is enough and the view
		// itself is not invalidated.
		if (getFlags().isSet(ATTACHED_FLAG)) {
			Drawable draw = (Drawable) getAs((byte) 78, Drawable.class);
			if (draw != null) {
				draw.invalidateSelf();
				return true;
			}
		}
		View v = getView();
		if (v == null)
			return false;
		AnimationQueue helper = obtainHelper(false);
		// With a helper, the posted invalidation goes through the message registry to the helper
		// rather than through postInvalidate.
		if (useThread) {
			if (helper != null)
				MessageListener.registry.sendDelayed(-3, helper, 10);
			else
				v.postInvalidate();
		}
		else
			v.invalidate();
		return true;
	}
	public final View getView() {
		return (View) getWeak((byte) 77);
	}
	/**
	 * Sets an overlay drawable as the view background, optionally keeping the old background under it
	 * @return false if the overlay could not be set
	 */
	public final boolean attachBackground(View view, boolean keep) {
		// Detaches an earlier overlay first. It is hidden, and its kept background is put back
		// when the earlier view still shows that overlay.
		if (getFlags().anySet(ATTACHED_FLAG)) {
			View previous = getView();
			OverlayDrawable prevDrawable = (OverlayDrawable) getAs((byte) 78, OverlayDrawable.class);
			if (prevDrawable != null)
				prevDrawable.showOverlay = false;
			if (previous != null && prevDrawable != null && previous.getBackground() == prevDrawable) {
				//restore previous drawable
				ViewUtils.setBackgroundCompat(previous, prevDrawable.background);
				prevDrawable.background = null;
			}
		}
		OverlayDrawable result = null;
		if (view != null) {
			try {
				//add drawable on top of it
				Drawable backgroundCopy;
				result = new OverlayDrawable(this);
				backgroundCopy = view.getBackground();
				if (keep && result != backgroundCopy)
					result.background = backgroundCopy;
				view.setBackground(result);
			}
			catch (Throwable t) {
				return false;
			}
		}
		// A null view clears ATTACHED_FLAG and stores a null overlay, which detaches the drawer.
		getFlags().setFlag(ATTACHED_FLAG, view != null);
		setParam((byte) 78, result);
		if (view != null)
			setView(view, true);
		return true;
	}
	public final ViewDrawer attach(View v) {
		return setView(v, true);
	}
	public final ViewDrawer setView(View view, boolean prepaired) {
		View prev = getView();
		if (prev != null && prev != view)
			ViewUtils.removeLayoutListener(prev, this);
		if (prev != view)
			setParam((byte) 77, view == null? null: new WeakReference(view));
		if (view != null && prev != view)
			view.getViewTreeObserver().addOnGlobalLayoutListener(this);
		// The helper is retargeted only when prepaired is set and the view is laid out. The second
		// argument tells it whether the view changed.
		if (prepaired && isViewReady() && hasHelper())
			obtainHelper(false).setTargetView(view, prev != view);
		if (prev != view)
			invalidateIfReady();
		return this;
	}
	public final boolean isViewReady() {
		// Ready means a non-zero size, a parent, shown on screen and the screen on.
		View v = getView();
		return !(v == null || v.getWidth() == 0 || v.getHeight() == 0 
				|| v.getParent() == null || !v.isShown() || !ViewUtils.isScreenOn(v.getContext()));
	}
	public final void drawContent(Canvas canvas) {
		draw2(canvas, paint);
	}
	public final boolean isDrawing() {
		return getFlags().isSet(DRAWING_FLAG);
	}
	public final ArrayList hitTestList(float x, float y) {
		return (ArrayList) findHits(true, x, y);
	}
	public final Boolean hitTest(float x, float y) {
		// A hidden drawer never reports a hit.
		return isFlagSet(FLAG_HIDDEN)? false: (Boolean) findHits(false, x, y);
	}
	/**
	 * Returns an ArrayList of hit child ids, or a Boolean. In Boolean mode the first child whose
	 * handleChild(1024, ...) returns true ends the search.
	 */
	private Object findHits(boolean returnList, float x, float y) {
		ArrayList out = returnList? new ArrayList(): null;
		for (Pair child: (Iterable<Pair>) getChildren()) {
			if (child.key == null)
				continue;
			RectF childBounds = ((StyledDrawer) child.key).state.bounds;
			if (childBounds != null && childBounds.contains(x, y))
				if (returnList)
					out = Wrapper.addAllTo(out, new Integer[] {(Integer) child.value});
				else if (handleChild(1024, (Integer) child.value, (StyledDrawer) child.key))
					return true;
		}
		return returnList? out: false;
	}
	public static void empty() {}
	@Override
	public final float measure(boolean exact) {
		// Without its own size, the drawer measures as the first child that has content, or 0 when
		// none has.
		if (!hasLayout()) {
			//use the first child that has content
			for (Object item: getChildren().values()) {
				StyledDrawer child = (StyledDrawer) item;
				if (child.state.content != null)
					return child.measure(exact);
			}
			return 0f;
		}
		return super.measure(exact);
	}
	/** Could override to handle actions on children
	 *  @param code action code
	 *  @param childId child id
	 *  @param source child drawer involved in action
	 *  @return true to consume the event
	 */
	public boolean handleChild(int code, int childId, StyledDrawer source) {
		return false;
	}
	@Override
	public final boolean draw2(Canvas canvas, Paint paint) {
		View view = getView();
		if (view == null)
			return false;
		// As a background the drawer draws in the view's own coordinates from 0,0. Otherwise it
		// uses the view's position in its parent.
		if (isFlagSet(ATTACHED_FLAG))
			bounds.set(0, 0, view.getWidth(), view.getHeight());
		else
			bounds.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
		// The helper is retargeted only after children were drawn, while it is idle and its flag
		// 16384 is unset.
		if (!bounds.isEmpty())
			if (drawChildren(canvas, paint, bounds))
				if (hasHelper() && !obtainHelper(false).isRunning() 
						&& !obtainHelper(true).isFlagSet(16384))
					obtainHelper(false).setTargetView(view, false);
		return true;
	}
	/** Stores the bounds and applies them to the background drawable and the animation helper
	 */
	@Override
	public final boolean setBounds(Rect bounds) {
		Drawable own = (Drawable) getAs((byte) 78, Drawable.class);
		// Parameter 80 keeps a copy of the last applied bounds, which drawChildren compares
		// against.
		Rect prevBounds = (Rect) getAs((byte) 80, Rect.class);
		if (prevBounds == null)
			setParam((byte) 80, new Rect(bounds.left, bounds.top, bounds.right, bounds.bottom));
		else
			prevBounds.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
		if (own != null)
			own.setBounds(bounds);
		boolean result = super.setBounds(bounds);
		if (hasHelper())
			obtainHelper(false).applyBounds(bounds);
		return result;
	}
	private boolean drawChildren(Canvas canvas, Paint pp, Rect bounds) {
		if (isFlagSet(FLAG_HIDDEN))
			return false;
		PropertyList children = getChildren();
		if (children.size() <= 0)
			return false;
		if (DebugLog.reportTracked(this, "Draw array"))
			DebugLog.log("Test draw");
		applyPaint(pp);
		// save and restoreToCount bracket drawTransforms, so the transforms never leak to the
		// caller's canvas.
		int initialCount = canvas.save(Canvas.ALL_SAVE_FLAG);
		drawTransforms(canvas);
		getFlags().setFlag(DRAWING_FLAG, true);
		//bounds are applied again when they changed since the last draw
		Rect prev = (Rect) getAs((byte) 80, Rect.class);
		// Bounds go to every child on the first draw or after a change, and otherwise only to
		// children marked dirty.
		boolean useForce = prev == null || !prev.equals(bounds);
		if (useForce)
			setBounds(bounds);
		for (Pair pair: (Iterable<Pair>) children) {
			StyledDrawer what = (StyledDrawer) pair.key;
			if (DebugLog.reportTracked(what, "Check bounds"))
				DebugLog.log("chk");
			if (what != null && (useForce || what.isFlagSet(flagDirty)))
				what.setBounds(bounds);
		}
		// All bounds are set in the loop above before any child draws.
		for (Pair pair: (Iterable<Pair>) children) {
			StyledDrawer what = (StyledDrawer) pair.key;
			if (what != null)
				what.draw2(canvas, pp);
		}
		canvas.restoreToCount(initialCount);
		getFlags().setFlag(DRAWING_FLAG, false);
		if (hasHelper()) { 
			AnimationQueue helper = obtainHelper(false);
			helper.lastUpdate = System.currentTimeMillis();
			// Flag 8192 is a one-shot request. It is cleared before onViewContentChanged runs, so
			// a new request raised there is kept.
			if (helper.getFlags().isSet(8192)) {
				helper.getFlags().clearFlag(8192);
				obtainHelper(false).onViewContentChanged();
			}
		}
		return true;
	}
	/** Draw children into a rect of the given size placed at the origin
	 *  @param canvas target canvas
	 *  @param pp canvas paint
	 *  @param ownWidth width of the drawing rect
	 *  @param ownHeight height of the drawing rect
	 *  @return true if the children were drawn
	 */
	public final boolean drawChildren(Canvas canvas, Paint pp, float ownWidth, float ownHeight) {
		// The float sizes are truncated, so 10.7 becomes 10.
		bounds.set(0, 0, (int) ownWidth, (int) ownHeight);
		return drawChildren(canvas, pp, bounds);
	}
	/** Invalidates the view when it is ready to be drawn
	 */
	private void invalidateIfReady() {
		View view = getView();
		boolean visible = view != null && isViewReady();
		if (visible)
			invalidate(false);
	}
	@Override
	public void onGlobalLayout() {
		AnimationQueue helper = obtainHelper(false);
		if (helper != null && helper.isFlagSet(65536))
			helper.resume(true);
		View view = getView();
		// Only a size change from the last drawn bounds triggers invalidateIfReady.
		if (view != null && (bounds.width() != view.getWidth() || bounds.height() != view.getHeight()))
			invalidateIfReady();
	}
	/** Releases the animation helper, makes all children visible and removes them
	 */
	public void release() {
		// Animations are cancelled and the helper detached before it is dropped from the registry.
		// Children are unhidden before removal.
		AnimationQueue helper = obtainHelper(false);
		if (helper != null) {
			helper.cancelAll();
			helper.setTargetView(null, false);
			helper.getAnimators().clear();
			MessageListener.registry.unregister(helper);
		}
		for (Pair pair: (Iterable<Pair>) getChildren())
			if (pair.key != null)
				((StyledDrawer) (pair.key)).setHidden(false);
		getChildren().clear();
		clearChildren();
	}
	/** Called after the children are removed; returns what was cleared. */
	public PropertyList clearChildren() {
		return getChildren();
	}
	@Override
	public String getTypeName() {
		return "O_";
	}
}
