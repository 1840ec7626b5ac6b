/*
 * Holds a line segment between two points, with helpers for its length, direction angle and polar
 * projection. Angles are in degrees, and both getAngle and project flip the sign of y, so that 90
 * points toward smaller y, which is upward on a screen. oppositeAngle expects an angle in the 0 to
 * 360 range.
 */
package com.talrino.util;

import android.graphics.PointF;

public final class Segment {

	public float x1 = 0f,x2 = 0f,y1 = 0,y2 = 0;

	public Segment()
	{
		setCoords(0,0,0,0);
	}

	public Segment(float x1, float y1, float x2, float y2)
	{
		setCoords(x1, y1, x2, y2);
	}


	public Segment(Segment s)
	{
		setCoords(s.x1,s.y1,s.x2,s.y2);
	}

	public final Segment setCoords(float x01,float y01,float x02,float y02)
	{
		x1 = x01;x2 = x02;
		y1 = y01;y2 = y02;
		return this;
	}

	public final float length()
	{
		// The differences are taken in double to reduce rounding in the square root.
		final double dx  = (double) x2 - x1;
		final double dy = (double) y2 - y1;
		return (float) Math.sqrt(dx*dx+dy*dy);
	}

	public final Segment setPoint(boolean first,float x,float y)
	{
		if (first)
		{
			x1 = x;y1 = y;
		}
		else
		{
			x2 = x;y2 = y;
		}
		return this;
	}

	@Override
	public final String toString()
	{
		return TextBuilder.create().appendChar('[').appendString(Float.valueOf(x1))
				.appendChar(',').appendString(Float.valueOf(y1)).appendChar('=')
				.appendChar('>').appendString(Float.valueOf(x2))
				.appendChar(',').appendString(Float.valueOf(y2)).appendChar(']')
				.build();
	}

	public final PointF getPoint(boolean first)
	{
		return new PointF(first ? x1 : x2,first ? y1 : y2);
	}


	/**
	 * Project a point at the given angle and distance
	 * @param from start point
	 * @param angle angle in degrees
	 * @param length distance
	 * @return the projected point
	 */
	public final static PointF project(PointF from,float angle,float length)
	{
		// A negative angle gets 360 added once, and angles above 360 are reduced. project((0,0),
		// 90, 10) gives about (0, -10).
		if (angle < 0) angle += 360;
		while(angle > 360) angle -=360;
		final float angleInRad = (float) (Math.PI * angle / 180f);
		PointF ret = new PointF();
		ret.x = projectAxis(from.x, true, angleInRad, length);
		ret.y = projectAxis(from.y,false,angleInRad,length);
		return ret;
	}

	private static final float projectAxis(float coord,boolean xAxix,float angleInRad,float len)
	{
		double func = xAxix ? Math.cos(angleInRad) : Math.sin(angleInRad);
		return (float) (xAxix ? 
				coord + len * func :  coord - len * func);
	}

	public final float getAngle()
	{
		// y1-y2 flips the screen y axis. Adding 180 twice and taking the remainder maps atan2's
		// range onto 0 to 360: (0,0)->(0,10) gives -90, which becomes 270, and (0,0)->(-10,0)
		// gives 180.
		double angle = Math.atan2(y1-y2,x2-x1);
		//mod 360:
		return (float) (((angle + Math.PI) * 180 / Math.PI + 180) % 360);
	}

	public final static float oppositeAngle(float a)
	{
		// For example, 200 gives 20 and 90 gives 270.
		return a >= 180 ? a-180 : a+180;
	}
}
