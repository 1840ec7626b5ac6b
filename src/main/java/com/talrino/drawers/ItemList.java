/*
 * Grid cell list whose seek also computes the rectangle of the cell it lands on into cellBounds.
 */
package com.talrino.drawers;

import android.graphics.RectF;

import com.talrino.util.ListCursor;

final class ItemList extends ListCursor {
	RectF cellBounds = new RectF();
	private GridDrawer owner;
	ItemList(GridDrawer owner) {
		this.owner = owner;
	}
	/** Set cell bounds for the current index
	 * @return false if the cursor could not be moved
	 */
	@Override
	public final boolean seek(int index) {
		if (super.seek(index)) {
			int current = position();
			if (current < 0) {
				cellBounds.setEmpty();
				return true;
			}
			GridItem item = (GridItem) current();
			int side = owner.flags.isSet(1)?  0: 1;
			// A cell past its row's first column starts padding beyond the rectangle left by the
			// previous seek, so cells must be visited in order.
			if (current % owner.columns > 0)
				LayoutRules.setSide(side, LayoutRules.getSide(LayoutRules.oppositeSide(side), cellBounds) + owner.padding, cellBounds);
			else
				LayoutRules.setSide(side, 0, cellBounds);
			int nextSide = LayoutRules.oppositeSide(side);
			LayoutRules.setSide(nextSide, LayoutRules.getSide(side, cellBounds) + (side == 0? item.size.x: item.size.y), cellBounds);
			// Index 4 with 3 columns is row 1, spanning one to two cell sizes along the other
			// axis.
			int row = current / owner.columns;
			LayoutRules.setSide(side == 0? 1: 0, side == 0? item.size.y * row:  item.size.x * row, cellBounds);
			LayoutRules.setSide(side == 0? 3: 2, side == 0? item.size.y * (row + 1):  item.size.x * (row + 1), cellBounds);
			return true;
		}
		return false;
	}
}
