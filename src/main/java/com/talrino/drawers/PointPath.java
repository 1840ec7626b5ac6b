package com.talrino.drawers;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.talrino.util.Cursor;
import com.talrino.util.Cursors;
import com.talrino.util.FlagSet;
import com.talrino.util.FloatPool;
import com.talrino.util.ListCursor;
import com.talrino.util.Segment;
import com.talrino.util.TextBuilder;
import com.talrino.util.WrapperCursor;

/**
 * A list of points, each optionally tagged with a type (1 starts a new subpath), that can be turned into paths.
 */
public final class PointPath extends WrapperCursor
{
    
    /**
     * Maps an entry to its point.
     *
     * @param obj The entry.
     * @return The point.
     */
    @Override
    public final Object map(Object obj)
    {
        return toPoint(obj);
    }

    /**
     * Adds a point, wrapped with its type when the type is not 0.
     *
     * @param point  The point.
     * @param type   The type.
     * @return This instance.
     */
    private PointPath appendPoint(PointF point, int type)
    {
        // Type 0 points are stored bare. getType reports 0 for any bare point.
        return (PointPath) addToWrapped(type != 0 ? new EmptyEntry().set(type, point) : point);
    }

    /**
     * Adds a point.
     *
     * @param x      X coordinate.
     * @param y      Y coordinate.
     * @param type   The type.
     * @return This instance.
     */
    private PointPath addPoint(float x, float y, int type)
    {
        return appendPoint(new PointF(x, y), type);
    }

    /**
     * Adds four points from eight coordinates.
     *
     * @param p The coordinates as x, y pairs.
     * @return This instance.
     */
    public final PointPath addPoints(float... p)
    {
        // Exactly eight values are read. Extra values are ignored, and fewer than eight throw.
        for (int i = 0; i < 8; i += 2)
            addPoint(p[i], p[i + 1], 0);
        return this;
    }

    /**
     * Lists the points as move or line entries.
     *
     * @return The description.
     */
    @Override
    public final String toString()
    {
        var builder = TextBuilder.create();
        for (Object each : wrapped())
        {
            // Bit 1 of the type marks the start of a new subpath.
            String t = FlagSet.hasBits(getType(each), 1) ? "move" : "line";
            PointF point = toPoint(each);
            builder.appendCharIfAny(',').appendText(t).appendChar('(')
                    .appendString(point.x).appendChar(',').appendString(point.y).appendChar(')');
        }
        // The opening bracket is inserted last, so appendCharIfAny skips a comma before the first
        // entry.
        return builder.appendString(']').insertAt(0, '[').build();
    }

    /**
     * Adds both ends of a segment.
     *
     * @param a    The segment.
     * @param type The type of the first point.
     * @return This instance.
     */
    public final PointPath addSegment(Segment a, int type)
    {
        // The end point has type 0, so it is always joined to the start by a line.
        return appendPoint(a.getPoint(true), type).appendPoint(a.getPoint(false), 0);
    }

    /**
     * Builds a closed path.
     *
     * @param recv The path to fill, or {@code null}.
     * @return The path.
     */
    private Path toPath(Path recv)
    {
        return toPath(recv, true);
    }

    /**
     * Builds, for each index, a closed path joining this path's segment with the target's segment.
     *
     * @param target The other point path.
     * @param recv   Cursor of paths to reuse, or {@code null}.
     * @return The cursor of paths.
     */
    public final Cursor morph(PointPath target, Cursor recv)
    {
        // Only indexes present in both paths are morphed.
        int max = Math.min(size(), target.size());
        if (recv == null)
        {
            Path[] p = new Path[max];
            for (int i=0;i<p.length;i++)
                p[i] = new Path();
            recv = Cursors.ofArray(p);
        }

        Segment a = FloatPool.obtain(Segment.class);
        var path = new PointPath();
        for (int i=0;i<max;i++)
        {
            Path p = null;
            // Paths already in recv are reset and reused. Indexes beyond its size get new paths,
            // which are appended.
            if (i < recv.size())
            {
                recv.seek(i);
                p = (Path) recv.current();
                if (p != null)
                    p.reset();
            }
            ((ListCursor) path.wrapped()).clear();
            path.addSegment(segmentAt(i, a), 0);
            a = target.segmentAt(i, a);
            // The target's segment is added end first, which gives the order this start, this end,
            // target end, target start and keeps the outline from crossing itself.
            path.addToWrapped(a.getPoint(false)).addToWrapped(a.getPoint(true));
            boolean append = p == null;
            p = path.toPath(p);
            
            if (append)
                recv.add(p);
        }
        // The pooled segment is returned only after its last use in the loop.
        FloatPool.release(a);
        return recv;
    }

    /**
     * Returns the segment from the point at the index to the next one, wrapping to the first.
     *
     * @param index The index.
     * @param recv  The segment to fill, or {@code null}.
     * @return The segment.
     */
    public final Segment segmentAt(int index, Segment recv)
    {
        if (recv == null)
            recv = new Segment();

        PointF[] ends = new PointF[]{
                (PointF) get(index),
                (PointF) get((index + 1 < size() ? index + 1 : 0))
        };

        return recv.setCoords(ends[0].x,ends[0].y,ends[1].x,ends[1].y);
    }

    /**
     * Adds an arrow head at the last point.
     *
     * @param dist Length of the arrow sides.
     * @return This instance.
     */
    public final PointPath extendEnds(float dist)
    {
        float baseangle = 0;

        // A single point keeps the angle at 0.
        if (size() > 1)
        {
            Segment c = new Segment();
            PointF point = (PointF) get(size() - 2);
            c = c.setPoint(true, point.x, point.y);
            point = (PointF) get(size() - 1);
            c = c.setPoint(false, point.x, point.y);
            baseangle = c.getAngle();
        }
        if (isEmpty())
            return this;
        // The two sides point 40 either side of the reverse of the last segment's direction.
        float ang = Segment.oppositeAngle(baseangle);
        var p = (PointF) get(size() - 1);

        // The tip is added with type 1, so the path moves to it after the first side. The two
        // sides are drawn as separate strokes.
        return appendPoint(Segment.project(p, ang + 40, dist), 0)
                .addPoint(p.x, p.y, 1)
                .appendPoint(Segment.project(p, ang - 40, dist), 0);
    }

    /**
     * Builds a path from the points.
     *
     * @param recv   The path to fill, or {@code null}.
     * @param close  Whether to add a line back to the first point.
     * @return The path.
     */
    public final Path toPath(Path recv, boolean close)
    {
        if (recv == null)
            recv = new Path();

        for (Object obj : wrapped())
        {
            PointF p = toPoint(obj);
            int t = getType(obj);
            // The first entry always starts a subpath, whatever its type.
            if (position() == 0 || FlagSet.hasBits(t, 1))
                recv.moveTo(p.x, p.y);
            else
                recv.lineTo(p.x, p.y);
        }

        if (close)
        {
            // Closing requires at least one entry that is a bare PointF.
            var point = (PointF) get(0);
            recv.lineTo(point.x, point.y);
        }
        return recv;

    }

    /**
     * Returns a copy with every point moved towards the center of the bounds.
     *
     * @param dx Horizontal shift.
     * @param dy Vertical shift.
     * @return The new point path.
     */
    public final PointPath expand(float dx, float dy)
    {
        RectF bounds = boundsOf(FloatPool.obtain(RectF.class));
        float mx = bounds.centerX();
        float my = bounds.centerY();
        var p = new PointPath();

        PointF temppt;
        float x, y;
        for (int i=0;i<size();i++)
        {
            temppt = (PointF) get(i);
            x = temppt.x;
            y = temppt.y;
            // Points move towards the center for positive shifts and away from it for negative
            // ones. Points exactly on the center count as the right or lower half. Example: bounds
            // 0 to 100 with dx 5 move x 10 to 15 and x 90 to 85.
            if (x < mx)
                x += dx;
            else
                x -= dx;
            if (y < my)
                y += dy;
            else
                y -= dy;
            p.addPoint(x, y, 0);
        }
        // The pooled rectangle is released here because boundsOf only fills it.
        FloatPool.release(bounds);
        return p;
    }
    
    /**
     * Computes the bounds of the points.
     *
     * @param rect The rectangle to fill, or {@code null}.
     * @return The bounds.
     */
    public final RectF boundsOf(RectF rect)
    {
        if (rect == null)
            rect = FloatPool.obtain(RectF.class);
        // With no points the rectangle stays empty.
        rect.setEmpty();

        float val;
        // bits of the sides that were already set
        int mask = 0;
        for (var each : this)
        {
            var point = (PointF) each;
            for (int i=0;i<=3;i++)
            {
                val = LayoutRules.isVerticalSide(i) ? point.y : point.x;
                float side = LayoutRules.getSideOf(i, rect);

                // The first point sets each side outright. Comparing it against the empty
                // rectangle's zeros would wrongly keep 0 as a limit.
                if (!LayoutRules.hasFlag(mask, i))
                {
                    LayoutRules.setSide(i, val, rect);
                    mask += LayoutRules.bitFor(i);
                } else
                    if ((LayoutRules.isHorizontalSide(i) ? val < side : val > side))
                    LayoutRules.setSide(i, val, rect);
            }
        }
        return rect;
    }

    /**
     * Returns the type of an entry.
     *
     * @param obj The entry.
     * @return The type, 0 for a plain point.
     */
    protected static int getType(Object obj)
    {
        // The type of a tagged entry must be an Integer.
        return (obj instanceof EmptyEntry ? ((Integer) ((EmptyEntry) obj).value) : 0);
    }

    /**
     * Returns the point of an entry.
     *
     * @param obj The entry.
     * @return The point.
     */
    private static PointF toPoint(Object obj)
    {
        return (obj instanceof PointF ? (PointF) obj : (PointF) ((EmptyEntry) obj).key);
    }
}
