package com.talrino.drawers;

import android.graphics.Paint;
import android.graphics.Rect;

import com.talrino.util.Colors;
import com.talrino.util.Cursor;
import com.talrino.util.DebugLog;
import com.talrino.util.IndexedIterator;
import com.talrino.util.ListCursor;
import com.talrino.util.Pair;

import java.util.Arrays;
import java.util.List;

/**
 * A stroke drawer that repeats its step for each entry of a color cursor.
 */
public class LinesDrawer extends CircularTraversal
{

    /**
     * Cursor over the colors of the steps.
     */
    private Cursor colorCursor;

    /**
     * Stores the stroke width and applies it.
     *
     * @param val Stroke width.
     * @return This instance.
     */
    @Override
    public final StyledDrawer setStrokeWidthValue(float val)
    {
        // Routing through applyStrokeWidth records the width under key 77 as absolute, so
        // setBounds will not rescale it.
        return applyStrokeWidth(val);
    }

    /**
     * Creates a drawer with stroke style.
     */
    public LinesDrawer()
    {
        setStyle(Paint.Style.STROKE);
    }

    /**
     * Creates a drawer over the given cursor.
     *
     * @param colors The cursor to use.
     */
    public LinesDrawer(Cursor colors)
    {
        this();
        setColorCursor(colors);
    }

    /**
     * Creates a drawer over the given values.
     *
     * @param ints The values.
     */
    public LinesDrawer(Integer... ints)
    {
        this(Arrays.asList(ints));
    }

    /**
     * Creates a drawer over a cursor built from the list.
     *
     * @param points The values.
     */
    private LinesDrawer(List points)
    {
        this();
        setColorCursor(IndexedIterator.CURSORS.ofList(points));
    }

    /**
     * Appends values to the current list cursor, or sets them when there is none or it is empty.
     *
     * @param points The values to append.
     * @return This LinesDrawer instance for chaining.
     */
    public final LinesDrawer addPoints(List points)
    {
        // A missing or empty cursor is replaced outright rather than appended to.
        if (colorCursor == null || colorCursor.isEmpty())
            return setPoints(points);
        // Only a list-backed cursor can grow here. For any other cursor type the call changes
        // nothing.
        if (colorCursor instanceof ListCursor)
        {
            ((List) ((ListCursor) colorCursor).getValue()).addAll(points);
            // The step count and stroke width follow the number of values while that number is
            // below 1000. From 1000 on, the previous ones stay.
            if (colorCursor.size() < 1000)
                setLimit(colorCursor.size()).setStrokeWidthValue(colorCursor.size());
            // Ensures key 77 holds a width pair even when the size check above skipped setStroke.
            if (getWidthPair() == null)
                applyStrokeWidth(1);
        }
        return this;
    }

    /**
     * Sets the cursor and, unless its size is the marker value, uses the size as step count and
     * stroke width.
     *
     * @param colors The cursor.
     * @return This LinesDrawer instance for chaining.
     */
    public final LinesDrawer setColorCursor(Cursor colors)
    {
        colorCursor = colors;
        // The cursor must not be null. A cursor reporting Integer.MAX_VALUE - 1 as its size keeps
        // the current step count and stroke width.
        if (colorCursor.size() != Integer.MAX_VALUE - 1)
            setLimit(colorCursor.size()).setStrokeWidthValue(colorCursor.size());
        return this;
    }

    /** The stroke width as a percentage of the bounds width, applied by setBounds. */
    public final LinesDrawer setScale(float percent)
    {
        setParam((byte) 77, new Pair(percent, true));
        return this;
    }

    /** Insets the layout by the given amount on every side. */
    public final LinesDrawer setInset(float inset)
    {
        getLayoutParams(true).setAll(inset);
        return this;
    }

    /**
     * Sets the stroke width.
     *
     * @param width The width.
     * @return This LinesDrawer instance for chaining.
     */
    public final LinesDrawer setStroke(float width)
    {
        return applyStrokeWidth(width);
    }

    /**
     * Returns the stored width pair of key 77.
     *
     * @return The pair or {@code null}.
     */
    private Pair getWidthPair()
    {
        return (Pair) getOr((byte) 77, null);
    }

    /**
     * Stores the width under key 77 and applies it.
     *
     * @param val The width.
     * @return This LinesDrawer instance for chaining.
     */
    public final LinesDrawer applyStrokeWidth(float val)
    {
        // false marks the width as absolute. setBounds rescales only pairs whose second value is
        // true.
        setParam((byte) 77, new Pair(val, false));
        // Calls the parent directly, because the override of setStrokeWidthValue calls back into
        // this method.
        super.setStrokeWidthValue(val);
        return this;
    }

    /**
     * Sets the values.
     *
     * @param points The values.
     * @return This LinesDrawer instance for chaining.
     */
    public final LinesDrawer setPoints(Integer... points)
    {
        return setPoints(Arrays.asList(points));
    }

    /**
     * Sets a cursor built from the list.
     *
     * @param points The values.
     * @return This LinesDrawer instance for chaining.
     */
    public final LinesDrawer setPoints(List points)
    {
        return setColorCursor(IndexedIterator.CURSORS.ofList(points));
    }

    /**
     * Applies the alpha to every color of the list cursor.
     *
     * @param alpha The alpha value.
     * @return This LinesDrawer instance for calls stacking.
     */
    public final LinesDrawer setColorAlpha(int alpha)
    {
        if (colorCursor != null && (colorCursor instanceof ListCursor))
        {
            List colors = ((List) ((ListCursor) colorCursor).getValue());
            // Every entry must be an Integer color, since each one is unboxed before its alpha is
            // replaced.
            for (int i = 0; i < colors.size(); i++)
                colors.set(i, Colors.withAlpha((int) colors.get(i), alpha));
        }
        return this;
    }

    /**
     * Returns the step count multiplied by the stroke width.
     *
     * @return The spacing.
     */
    public final float getSpacing()
    {
        // Example: limit 4 and stroke width 3 give 12.
        return limit * getStrokeWidth();
    }

    /**
     * Resolves a relative stroke width against the bounds width before applying the bounds.
     *
     * @param bounds The bounds.
     * @return The result of the inherited call.
     */
    @Override
    public final boolean setBounds(Rect bounds)
    {
        var pair = getWidthPair();
        // A true flag means the stored value is a percentage of the bounds width. For example, 5
        // with a width of 400 gives a stroke of 20.
        if (pair != null && ((Boolean) pair.key))
        {
            float width = bounds.width();
            super.setStrokeWidthValue(((Float) pair.value) * width / 100);
        }
        return super.setBounds(bounds);
    }

    /**
     * Returns the cursor.
     *
     * @return The cursor.
     */
    public final Cursor getColorCursor()
    {
        return colorCursor;
    }

    /**
     * Applies the color of the step and translates the canvas.
     *
     * @param state Draw state holding canvas and paint.
     * @param index Step index.
     * @return Always {@code true}.
     */
    @Override
    protected final boolean matches(DrawState state, int index)
    {
        var canvas = state.canvas;
        var paint = state.paint;
        
        colorCursor.seek(index);
        Integer current = (Integer) colorCursor.current();
        // A null entry keeps the paint color of the previous step.
        if (current != null)
            paint.setColor(current);

        if (DebugLog.reportTracked(this, "Lines Drawer step"))
                DebugLog.log("step");
        
        float width = getStrokeWidth();
        // Both axes move by the same amount, so the canvas shifts diagonally.
        if (isAt(index))
        {
            float a = limit * width;
            // Key 79 is a percentage of the full spacing, -50 by default. Example: limit 4 and
            // width 3 give a spacing of 12, and the canvas moves back by 6.
            float b = ((float) getOr((byte) 79, -50f)) * a / 100;
            canvas.translate(b, b);
        } else
        {
            float w = getStrokeWidth();
            // Key 78 is a percentage of one stroke width, 100 by default, so each step moves by
            // one width.
            float b = ((float) getOr((byte) 78, 100f)) * w / 100;
            canvas.translate(b, b);
        }

        return true;
    }
}
