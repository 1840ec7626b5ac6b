/*
 * Adapts a StyledShape to Android's drawable state handling: state changes are stored, passed to a
 * listener and an optional overlay, and applied to the shape when it is drawn. The
 * StateListDrawable is kept from switching children, so every state renders through the one shape,
 * and setBounds keeps the shape's size in step with the bounds. With overlay drawing enabled, the
 * overlay is painted in place of the shape.
 */
package com.talrino.cache;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.talrino.util.DebugLog;

public final class ShapeStateDrawable extends StateListDrawable {
    private StyledShape          shape;
    private StateListDrawable    overlay;
    private boolean              overlayEnabled;
    private int[]                currentStates;
    private Drawable             currentDrawable;
    private StateListener stateListener;

    public ShapeStateDrawable() {
        overlayEnabled = false;
        currentStates = new int[0];
        shape = new StyledShape();
    }

    public ShapeStateDrawable(StyledShape shape) {
        overlayEnabled = false;
        currentStates = new int[0];
        this.shape = shape;
        currentDrawable = this.shape.toDrawable();
        // The one shape drawable is registered for each of these state sets.
        addState(new int[0], currentDrawable);
        addState(new int[] { android.R.attr.state_selected }, currentDrawable);
        addState(new int[] { android.R.attr.state_checkable }, currentDrawable);
        addState(new int[] { android.R.attr.state_checkable, android.R.attr.state_checked }, currentDrawable);
        addState(new int[] { android.R.attr.state_checkable, android.R.attr.state_pressed }, currentDrawable);
    }

    public final StyledShape getShape() {
        return shape;
    }

    public final void setOverlayEnabled(boolean enabled){
        overlayEnabled = enabled;
    }

    @Override
    public final boolean setState(int[] states){
        return super.setState(states);
    }

    @Override
    public final boolean selectDrawable(int position) {
        return true;
    }

    @Override
    protected final boolean onStateChange(int[] states){
        // Kept for draw, which applies these states to the shape on the next frame.
        currentStates = states;
        if (stateListener != null)
            stateListener.onStateChanged(this, states);
        if (overlay != null)
            overlay.setState(states);
        super.onStateChange(states);
        invalidateSelf();
        // invalidateSelf above already asks for a redraw, so false is returned whatever changed.
        return false;
    }

    @Override
    public final void draw(Canvas canvas) {
        if (overlayEnabled)
            overlay.draw(canvas);
        else {
            shape.resize(getBounds().width(), getBounds().height());
            shape.applyStates(currentStates);
            // Flag 8 is cleared after the states are applied, so it never affects how the shape is
            // painted.
            shape.states.setFlag(8, false);
            if (shape.states.isSet(2))
                DebugLog.log("Test");
            shape.draw(canvas, null);
        }
    }

    @Override
    public final Drawable getCurrent() {
        return currentDrawable;
    }

    @Override
    public final void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Resized right away so the shape's paint and rect match the new bounds before the first
        // draw.
        shape.resize(right - left, bottom - top);
        if (overlay != null)
            overlay.setBounds(left, top, right, bottom);
    }

    public final void setOverlay(StateListDrawable drawable) {
        overlay = drawable;
    }

    public final void setStateListener(StateListener listener){
        stateListener = listener;
    }

}
