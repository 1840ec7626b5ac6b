/*
 * Rounded-rectangle shape with a solid or gradient fill, optional per-side borders, an indicator
 * dot, and child shapes keyed by state flag that are painted in its place when their flag is set.
 * applyStates turns Android state attributes into bits of the FlagSet through the static stateMap;
 * drawShape then walks down the active children and paints the one it reaches. onResize sets the
 * rect and fill paint for a size and is expected before drawing, since otherwise the rect is empty
 * and the fill paint unconfigured. Paints are created lazily per shape.
 */
package com.talrino.cache;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

import com.talrino.JbakKeyboare.App;
import com.talrino.util.FlagSet;
import com.talrino.util.Pair;
import com.talrino.util.PropertyList;

import java.util.Iterator;

public class StyledShape extends RectShape {
    private static PropertyList stateMap;
    private static ColorFilter grayFilter;
    private RectF  rect;
    private int[] borderColors;
    /**
     * Gap in pixels between the shape size and the drawn rect on every side.
     */
    public int inset;
    private int radiusX;
    private int radiusY;
    private boolean  grayWhenDisabled;
    public  int  fillColor;
    /**
     * 12345678 here means a solid fill with fillColor; any other value draws a gradient from
     * fillColor to endColor.
     */
    public  int  endColor;
    public  int  gradientType;
    public  int  shadowColor;
    private Paint strokePaint;
    private PropertyList paints;
    /**
     * Child shapes keyed by state flag; 16 holds the overlay, and 1 and 16 are never chosen as
     * active states.
     */
    private PropertyList children;
    private int strokeWidth;

    /**
     * State bits, read by drawShape and findActiveState and written by applyStates and
     * BitmapCache.
     */
    FlagSet states;

    static {
        // state flag, android state attribute
        StyledShape.stateMap = new PropertyList(
                new Integer(2), new Integer(android.R.attr.state_pressed),
                new Integer(4), new Integer(android.R.attr.state_checked),
                new Integer(1), new Integer(android.R.attr.state_checkable),
                new Integer(8), new Integer(android.R.attr.state_selected));
        StyledShape.grayFilter = new PorterDuffColorFilter(-7829368,
                PorterDuff.Mode.MULTIPLY);
    }

    public StyledShape() {
        super();
        rect = new RectF();
        borderColors = null;
        inset = 2;
        radiusX = 4;
        radiusY = 4;
        grayWhenDisabled = true;
        gradientType = 0;
        shadowColor = -2004318072;
        paints = new PropertyList();
        children = new PropertyList();
        strokeWidth = 1;
        states = new FlagSet(0);
    }

    /**
     * Children are copied with their own copy, so a CachedShape child stays a CachedShape; an
     * exception while copying children ends the loop silently, keeping those already added.
     */
    public final StyledShape copyInto(StyledShape shape) {
        shape.fillColor = fillColor;
        shape.endColor = endColor;
        shape.setRadius(radiusX, radiusY);
        shape.inset = inset;
        shape.gradientType = gradientType;
        shape.borderColors = borderColors;
        shape.grayWhenDisabled = grayWhenDisabled;
        try {
            for (Iterator i = children.iterator(); i.hasNext();) {
                Pair pair = (Pair) i.next();
                shape.putChild(((StyledShape) pair.key).copy(),
                        ((Integer) pair.value).intValue());
            }
        } catch (Throwable e) {
        }
        return shape;
    }

    public StyledShape copy(){
        return copyInto(new StyledShape(fillColor, endColor));
    }

    public StyledShape(int fillColor, int endColor) {
        this();
        this.fillColor = fillColor;
        this.endColor = endColor;
    }

    /**
     * A null shape removes the child for that state instead of storing it.
     */
    private StyledShape putChild(StyledShape shape, int state) {
        if (children == null)
            children = new PropertyList();
        if (shape == null)
            children.removeValue(state);
        else
            children.putValue(new Integer(state), shape);
        return this;
    }

    public final StyledShape setPressedShape(StyledShape state) {
        return putChild(state, 2);
    }

    public final StyledShape setRadius(int radx, int rady) {
        this.radiusX = radx;
        this.radiusY = rady;
        return this;
    }

    private final static Paint createPaint() {
        Paint result = new Paint();
        result.setDither(true);
        result.setAntiAlias(true);
        return result;
    }

    public final Drawable toDrawable() {
        return new ShapeDrawable(this);
    }

    public final ShapeStateDrawable toStateDrawable() {
        return new ShapeStateDrawable(this);
    }

    /**
     * With init false this only looks up the paint, which onResize uses to tell a first sizing
     * from a repeat.
     */
    private Paint getPaint(int field, boolean init) {
        Paint result = (Paint) paints.getOr(new Integer(field), null);
        if (result == null && init) {
            result = createPaint();
            paints.put(field, result);
        }
        return result;
    }

    public final void setSize(float x, float y) {
        onResize(x, y);
    }

    @Override
    protected void onResize(float x, float y) {
        // Children are resized first and on every call, even when this shape's own size is
        // unchanged.
        for (Iterator i = children.iterator(); i.hasNext();) {
            Pair pair = (Pair) i.next();
            ((StyledShape) pair.key).onResize(x, y);
        }

        // Skips when the fill paint exists and the size equals the rect plus the inset on both
        // sides: with inset 2 and a 96 by 46 rect, a size of 100 by 50 returns early.
        if (getPaint(0, false) != null && x == rect.width() + (inset << 1)
                && y == rect.height() + (inset << 1))
            return;

        rect.set(inset, inset, x - inset, y - inset);
        Paint paint = getPaint(0, true);
        // The paint is reset so a shader or shadow from an earlier size does not carry over.
        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        paint.setDither(true);
        paint.setAntiAlias(true);

        if (endColor == 12345678) {
            paint.setColor(fillColor);
        } else {

            if (gradientType == 1) {
                paint.setShader(new SweepGradient(x, y, fillColor,
                        endColor));
            } else {

                paint.setShader(new LinearGradient(0.0f, 0.0f, 0.0f,
                        y, fillColor, endColor, Shader.TileMode.CLAMP));
            }

            // A shadow is only added to gradient fills, and not when an overlay child is set.
            if (shadowColor != 12345678
                    && children.getOr(new Integer(16), null) == null)
                paint.setShadowLayer(2.0f, 2.0f, 2.0f, shadowColor);
        }
        super.onResize(x, y);
    }

    public final boolean hasState(int state) {
        return states.isSet(state);
    }

    /**
     * Returns the first child state, in the children list's order, whose flag is set on this
     * shape, skipping 1 and 16; -1 when none matches.
     */
    final int findActiveState() {
        for (final Iterator i = children.iterator(); i.hasNext();) {
            final Pair pair = (Pair) i.next();
            if (((Integer) pair.value).intValue() != 1
                    && ((Integer) pair.value).intValue() != 16
                    && hasState(((Integer) pair.value).intValue()))
                return ((Integer) pair.value).intValue();
        }
        return -1;
    }

    public final void drawShape(Canvas canvas) {
        StyledShape shape = this;
        // descend to the child shape of the active state
        while (true) {
            // Each step checks the current shape's own flags, so the descent stops at the first
            // shape with no active child; 0 or -1 ends it.
            final int state = shape.findActiveState();
            if (state <= 0)
                break;
            shape = shape.getChild(state);
        }

        Paint paint = shape.getPaint(0, true);
        StyledShape overlay = (StyledShape) shape.children.getOr(
                new Integer(16), null);
        // The overlay is painted first, so it lies beneath this shape's fill.
        if (overlay != null)
            overlay.draw(canvas, null);
        // The gray filter is applied when grayWhenDisabled is set and flag 2 is on; otherwise the
        // filter is cleared so a reused paint loses it.
        paint.setColorFilter(shape.grayWhenDisabled
                && shape.hasState(2) ? grayFilter : null);
        canvas.drawRoundRect(shape.rect, (float) shape.radiusX,
                (float) shape.radiusY, paint);
        // Borders need all four colors set through setBorderColors, which also creates the stroke
        // paint; a side whose color is 12345678 is skipped. Index 0 is the left edge, 1 top, 2
        // right, 3 bottom.
        if (shape.borderColors != null && shape.borderColors.length == 4
                && shape.strokePaint != null) {
            shape.strokePaint.setStrokeWidth((float) shape.strokeWidth);
            for (int i = 0; i < 4; ++i) {
                final int color = shape.borderColors[i];
                if (color != 12345678) {
                    shape.strokePaint.setColor(color);
                    switch (i) {
                    case 0: {
                        canvas.drawLine(0.0f, (float) shape.inset, 0.0f,
                                shape.rect.bottom - shape.inset,
                                shape.strokePaint);
                        continue;
                    }
                    case 1: {
                        canvas.drawLine((float) shape.inset, 0.0f,
                                shape.rect.right - shape.inset, 0.0f,
                                shape.strokePaint);
                        continue;
                    }
                    case 2: {
                        canvas.drawLine(shape.rect.right,
                                (float) shape.inset, shape.rect.right,
                                shape.rect.bottom - shape.inset,
                                shape.strokePaint);
                        continue;
                    }
                    case 3: {
                        canvas.drawLine((float) shape.inset, shape.rect.bottom,
                                shape.rect.right - shape.inset,
                                shape.rect.bottom, shape.strokePaint);
                        continue;
                    }
                    }
                }
            }
        }
        if (shape.hasState(1))
            shape.drawIndicator(canvas, shape.hasState(4));
    }

    @Override
    public void draw(Canvas canvas, Paint ignore) {
        drawShape(canvas);
    }

    public final StyledShape getChild(int state) {
        return (StyledShape) children.getOr(new Integer(state), null);
    }

    public final void drawIndicator(Canvas c, boolean checked) {
        // The dot fills a square from App.dp(2) to App.dp(8) past the rect's top-left corner.
        int x = App.dp(2);
        int y = App.dp(8);
        RectF rect = new RectF(this.rect.left + x, this.rect.top + x,
                this.rect.left + y, this.rect.top + y);
        Paint paint = getPaint(1, true);
        paint.setColor(checked ? -16711936 : -12303292);
        c.drawArc(rect, 0.0f, 360.0f, false, paint);
    }

    public final void applyStates(int[] stateSet) {

        // Every mapped flag is written on each call, set if its attribute is in stateSet and
        // cleared if not; flags without an entry keep their value.
        for (Iterator i = stateMap.iterator(); i.hasNext();) {
            Pair pair = (Pair) i.next();
            states.setFlag(
                    ((Integer) pair.value).intValue(),
                    StateListener
                            .contains(((Integer) pair.key).intValue(), stateSet));
        }
    }

    public final StyledShape setOverlayShape(StyledShape style) {
        putChild(style, 16);
        return this;
    }

    public final StyledShape setStrokeWidth(int width) {
        strokeWidth = width;
        return this;
    }

    public final StyledShape setBorderColors(int left, int top, int right, int bottom) {
        // The first call creates the array and stroke paint; later calls overwrite the colors in
        // place.
        if (borderColors == null) {
            borderColors = new int[] { left, top, right, bottom };
            Paint p = createPaint();
            p.setStyle(Paint.Style.FILL);
            p.setColor(left);
            strokePaint = p;
        } else {
            borderColors[0] = left;
            borderColors[1] = top;
            borderColors[2] = right;
            borderColors[3] = bottom;
        }
        return this;
    }

}
