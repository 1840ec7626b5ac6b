package com.talrino.drawers;

import android.graphics.Point;

import com.talrino.util.Pair;

/** Grid cell holding the key in its value field, its style in its item field and the measured cell size in size field
 */
final class GridItem extends Pair {
	/**
	 * Cell width and height set in onMeasure and read by ItemList.seek.
	 */
	Point size = new Point();
}
