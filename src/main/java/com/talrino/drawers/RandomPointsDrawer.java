package com.talrino.drawers;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.talrino.util.Cursor;
import com.talrino.util.IndexedIterator;
import com.talrino.util.Segment;

/**
 * Moves the target between points placed inside the bounds from a cursor of positions.
 */
public final class RandomPointsDrawer extends BaseDrawer
{

    /**
     * Divides segment lengths into step counts.
     */
    private int divisor;
    
    /**
     * The number of points to generate.
     */
    private int count;
    
    /**
     * Cursor of positions.
     */
    private Cursor source;
    
    /**
     * The last bounds.
     */
    private Rect bounds = new Rect();
    
    /**
     * The bounds reduced by the target's own bounds.
     */
    private RectF area = new RectF();

    /**
     * Creates the drawer.
     *
     * @param target    The target drawer.
     * @param divisor   Divisor of segment lengths.
     * @param positions Cursor of positions.
     */
    public RandomPointsDrawer(StyledDrawer target, int divisor, Cursor positions)
    {
        super(target, new Sequencer());
        this.source = positions;
        this.divisor = divisor;
        // By default one point is generated for each value in the cursor.
        count = positions.size();
    }

    /**
     * Sets the number of points to 4.
     *
     * @return This instance.
     */
    public final RandomPointsDrawer useFourPoints()
    {
        count = 4;
        return this;
    }

    /** Builds the first route at once. */
    public final RandomPointsDrawer prepare()
    {
        generatePoints();
        return this;
    }

    /**
     * Rebuilds the sequencer with ranges between the generated points and back to the origin.
     */
    private void generatePoints()
    {
        var sequencer = this.sequencer;
        sequencer.rewind();
        // Clearing the iterator makes appendRange build a fresh composite, so old ranges are never
        // kept.
        sequencer.iterator = null;
        var target = getTarget();

        source.rewind();
        area.set(bounds);
        var targetBounds = target.state.bounds;
        // The right and bottom limits are reduced by the target's own width and height. The area
        // is then shifted by the target's offset.
        area.set(area.left, area.top, area.right - targetBounds.width(), area.bottom - targetBounds.height());
        area.offset(-targetBounds.left, -targetBounds.top);

        var segment = new Segment();
        // The starting axis is chosen at random. It then alternates on every point.
        boolean valueOnX = IndexedIterator.RANDOM.randomBetween(1, 20) > 10;

        for (int i=0;i<count;i++)
        {
            // The other coordinate alternates between 0 and 100, so successive points land on
            // opposite edges of the area.
            float edge = (i % 2 == 0 ? 0 : 100);

            Float value;
            // Values must be Float. When the cursor runs out before count points, it starts over
            // from its first value.
            if (source.hasNext())
                value = (Float) source.next();
            else
                value = (Float) source.rewind().current();

            float x = LayoutRules.resolvePosition(valueOnX ? value : edge, area, true);
            if (!valueOnX)
                edge = value;
            float y = LayoutRules.resolvePosition(edge, area, false);

            segment.setPoint(false, x, y);
            // The step count is the segment length divided by divisor, truncated. Example: a
            // length of 250 with divisor 10 gives 25 steps.
            sequencer.appendRange(segment.getPoint(true), segment.getPoint(false), (int) (segment.length() / divisor));
            // The ends are swapped, so the last end becomes the start of the next range and the
            // path stays continuous.
            segment.setCoords(segment.x2, segment.y2, segment.x1, segment.y1);
            valueOnX = !valueOnX;
        }
        // The last range leads back to 0,0.
        segment.setPoint(false, 0, 0);
        sequencer.appendRange(segment.getPoint(true), segment.getPoint(false), (int) (segment.length() / divisor));

        // Loads the first point into currentValue, so a later null there means the ranges ran out.
        sequencer.restart();
    }

    /**
     * Applies the current point to key 40 of the target, or clears it and regenerates on discard.
     *
     * @param action    1 to step, 2 to discard.
     * @param target    The target drawer.
     * @param sequencer The sequencer.
     * @return The step delay.
     */
    @Override
    public final int drawValue(byte action, StyledDrawer target, Sequencer sequencer)
    {
        if (action == 2)
        {
            target.removeValue(Byte.valueOf((byte) 40));
            // Points are rebuilt at once, so the next run follows a new random route.
            generatePoints();
        } else
        {

            // Nothing is placed while the target has no bounds. The step simply waits.
            if (target.state.hasNoBounds())
                return sequencer.stepDelay;

            if (sequencer.currentValue == null)
                generatePoints();

            if (sequencer.currentValue instanceof PointF)
                target.setParam((byte) 40, sequencer.currentValue);
        }
        return sequencer.stepDelay;
    }

    /**
     * Stores the bounds and passes them to the target when it has a layout.
     *
     * @param bounds The bounds.
     * @param queue  The animation queue.
     */
    @Override
    public final void draw(Rect bounds, AnimationQueue queue)
    {
        // The discard in the parent may regenerate points before the new bounds are stored here,
        // so that pass uses the previous bounds.
        super.draw(bounds, queue);
        this.bounds.set(bounds);
        var target = getTarget();

        if (target.hasLayout())
            target.setBounds(bounds);
    }
}
