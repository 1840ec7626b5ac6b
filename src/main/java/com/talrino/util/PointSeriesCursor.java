package com.talrino.util;

import android.graphics.PointF;

final class PointSeriesCursor extends SpanCursor<PointF>
{
	PointSeriesCursor(PointF start, PointF end, int count) { super(start, end, count); }

	@Override public final PointF current()
	{
		return new PointF(coordinate(true) + position() * spacing(true), coordinate(false) + position() * spacing(false));
	}

	private float coordinate(boolean axis) { return axis ? pair.value.x : pair.value.y; }

	/**
	 * The step per axis is (end - start) / (count - 1). E.g. x from 0 to 10 over 5 points gives
	 * 2.5. A count of one or less gives a zero step.
	 */
	private float spacing(boolean axis) { return size() <= 1 ? 0.0f : (axis ? pair.key.x - coordinate(axis) : pair.key.y - coordinate(axis)) / (size() - 1); }
}
