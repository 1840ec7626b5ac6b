package com.talrino.drawers;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.talrino.util.CompositeCursor;
import com.talrino.util.Cursors;
import com.talrino.util.Segment;

import java.util.Random;

/**
 * Draws a path along the edges of the target's bounds, switching the line style after each round.
 */
public final class SegmentDrawer extends BaseDrawer
{

    /**
     * Number of steps along the edges.
     */
    private int steps;

    /**
     * Builds the path.
     */
    private PathTracker tracker;
    
    /**
     * Whether the tracker is rewound before the next step.
     */
    private boolean needsReset = true;
    
    /**
     * The box whose edges are followed, or {@code null}.
     */
    private RectF box;

    /**
     * Creates the drawer.
     *
     * @param target     The target lines drawer.
     * @param roundDelay The start delay.
     * @param steps      Number of steps along the edges.
     * @param stepDelay  The step delay.
     */
    public SegmentDrawer(LinesDrawer target, int roundDelay, int steps, int stepDelay)
    {
        // roundDelay becomes restartDelay, the pause between rounds. stepDelay is the delay of
        // each step.
        super(target, new Sequencer(roundDelay, stepDelay, 0));
        this.steps = steps;
        tracker = new PathTracker();
    }

    /**
     * Splits the steps between the horizontal and vertical edges of the box and builds the point ranges.
     *
     * @param steps Total number of steps.
     * @return This instance.
     */
    private SegmentDrawer buildPoints(int steps)
    {
        if (box == null || box.isEmpty())
            return this;

        float w = box.width();
        // Steps are split in proportion to the box sides. Example: 20 steps on a 300×100 box give
        // 15 per horizontal edge and 5 per vertical edge.
        int horizontalSteps = (int) (steps * w / (w + box.height()));
        int verticalSteps = steps - horizontalSteps;

        var corners = new PointPath();
        corners.addToWrapped(LayoutRules.toPoint(0, 1, box));
        corners.addToWrapped(LayoutRules.toPoint(2, 1, box));
        corners.addToWrapped(LayoutRules.toPoint(2, 3, box));
        corners.addToWrapped(LayoutRules.toPoint(0, 3, box));

        var edges = new CompositeCursor();
        for (var seg : new ItemIterator(corners))
        {
            Segment each = (Segment) seg;
            // Edges alternate, so even positions get the horizontal count and odd positions the
            // vertical count.
            edges.append(Cursors.pointSeries(each.getPoint(true), each.getPoint(false), corners.position() % 2 == 0 ? horizontalSteps : verticalSteps));
        }
        tracker.pathSource = edges;
        tracker.index = 0;
        // Rebuilding resets the tracker's index to 0. draw sets it again afterwards, so this order
        // matters.
        tracker.rewind();
        return this;
    }

    /**
     * Lays out the target and rebuilds the edge points from its bounds.
     *
     * @param bounds The bounds.
     * @param queue  The animation queue.
     */
    @Override
    public final void draw(Rect bounds, AnimationQueue queue)
    {
        super.draw(bounds, queue);

        LinesDrawer lines = (LinesDrawer) getTarget();
        lines.setBounds(bounds);
        box = lines.getLayoutParams(true).toRect(new RectF(), true);
        if (box.isEmpty())
        {
            box = null;
        } else
        {
            // The box is shrunk by the spacing of the lines drawer, so shifted strokes stay inside
            // the bounds.
            box.right -= lines.getSpacing();
            box.bottom -= lines.getSpacing();
            buildPoints(steps);
            // Half the spacing is the offset used by the styles below. It must come after
            // buildPoints, which clears it.
            tracker.index = (int) (lines.getSpacing() / 2);
            lines.setPath(tracker.path);
        }
    }

    /**
     * Adds the next piece of the path in the current style, or rewinds on discard.
     *
     * @param action    1 to step, 2 to discard.
     * @param target    The target drawer.
     * @param sequencer The sequencer.
     * @return The delay until the next step.
     */
    @Override
    public final int drawValue(byte action, StyledDrawer target, Sequencer sequencer)
    {
        int result = 0;
        if (action == 1)
        {
            if (tracker.pathSource == null)
            {
                result = sequencer.stepDelay;
            } else
            {
                // The first step of each round starts again from the beginning of the path.
                if (needsReset)
                {
                    needsReset = false;
                    tracker.rewind();
                }
                PathTracker t = tracker;
                // The direction flips on every step, which alternates the sign of the offset.
                t.backward = !t.backward;
                boolean backward = t.backward;
                PointF end = (PointF) tracker.pathSource.next();
                PointF start = tracker.current;
                boolean isBack = backward;
                // Records whether the next piece runs mostly along x or mostly along y.
                tracker.horizontal = Math.abs((end.x - start.x)) > Math.abs((end.y - start.y));

                t = tracker;

                boolean addFinalLine = true;
                if (t.style == 1)
                {
                    if (t.tag == null)
                        t.tag = new Random();
                    float r = t.distance(end, t.current) / 2;
                    // Random.nextInt needs a positive bound, so style 1 requires an index of at
                    // least 1, that is a spacing of at least 2.
                    int num = ((Random) t.tag).nextInt((int) t.index);
                    int dir = isBack ? num : 0 - num;
                    t.move(start, r, dir);
                    t.path.lineTo(t.position.x, t.position.y);

                } else if (t.style == 2)
                {
                    float r = t.distance(end, t.current) / 2;
                    int num = (int) t.index;
                    int dir = isBack ? num : 0 - num;
                    t.move(start, r, dir);
                    t.path.lineTo(t.position.x, t.position.y);

                } else if (t.style == 3)
                {
                    float r = 0;
                    int num = (int) t.index;
                    int dir = isBack ? num : 0 - num;
                    t.move(start, r, dir);
                    t.path.lineTo(t.position.x, t.position.y);
                    t.move(end, r, dir);
                    t.path.lineTo(t.position.x, t.position.y);
                } else if (t.style == 4)
                {
                    float dist = t.distance(end, t.current) / 2;
                    t.move(start, dist, 0);
                    // Style 4 only moves the pen, so each piece starts after a gap.
                    t.path.moveTo(t.position.x, t.position.y);
                } else if (t.style == 5)
                {
                    // Style 5 ends at the offset point instead of the end point, so no final line
                    // is added.
                    addFinalLine = false;
                    float r = 0;
                    int num = (int) t.index;
                    int dir = 0 - num;
                    t.move(start, r, num);
                    t.path.moveTo(t.position.x, t.position.y);
                    t.move(end, r, dir);
                    t.path.lineTo(t.position.x, t.position.y);
                }
                if (addFinalLine)
                    t.path.lineTo(end.x, end.y);

                tracker.current = end;
                target.setPath(tracker.path);
                // This is only a flag for whether the path has more points.
                result = tracker.pathSource != null && tracker.pathSource.hasNext() ? 1 : 0;
                if (result == 0)
                {
                    needsReset = true;
                    // Styles cycle 1 to 5 and then back to 1, one style per round.
                    tracker.style = tracker.style == 5 ? 1 : tracker.style + 1;
                    // Between rounds the drawer waits restartDelay; within a round it waits
                    // stepDelay.
                    result = sequencer.restartDelay;
                } else
                {
                    result = sequencer.stepDelay;
                }
            }
        }
        else if (action == 2)
        {
            tracker.rewind();
        }

        return result;
    }
}
