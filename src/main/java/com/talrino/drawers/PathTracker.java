package com.talrino.drawers;

import android.graphics.Path;
import android.graphics.PointF;

import com.talrino.util.Cursor;

public final class PathTracker {
	public Cursor pathSource;
	public boolean finished = false;
	public int step = 5;
	int index;
	PointF current;
	Path path = new Path();
	Object tag;
	boolean horizontal = false;
	/** Flips on every step; the side of the offset. */
	boolean backward;
	/** The shape of the pieces, 1 to 5. */
	int style;
	PointF position = new PointF();
	/**
	 * Moves stepDelta along the main axis and toleration across it. Vertical, origin (10,20), step
	 * 5, toleration 2 gives (12,25).
	 */
	public final void move(PointF origin, float stepDelta, float toleration) {
		position.set(origin);
		position.x += horizontal? stepDelta: toleration;
		position.y += horizontal? toleration: stepDelta;
	}
	public final float distance(PointF p1, PointF p2) {
		// Signed difference along the main axis only, not a Euclidean distance.
		return horizontal? p1.x -p2.x: p1.y - p2.y;
	}
	/** Restart the path at the first point of the source
	 */
	public final void rewind() {
		path.reset();
		// A null or empty source leaves the path empty and current unchanged.
		if (pathSource != null && !pathSource.isEmpty()) {
			current = (PointF) pathSource.get(0);
			pathSource.seek(0);
			path.moveTo(current.x, current.y);
		}
	}
}
