/*
 * Centring arithmetic: size 60 over area 40 gives offset -10.
 */
package com.talrino.keys;

/**
 * Placement helpers for popups over keys and views.
 */
public final class Geometry {
	/** The offset that centres an item of the given size over the area. */
	public static float centerOffset(int size, int area) {
		return (area - size) / 2f;
	}
}
