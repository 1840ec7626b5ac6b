/*
 * Lays keyboard keys out as a table of cells and turns touches into a chosen key. fillItems loads
 * one page of keys into the ItemList and counts the rows it fills. onMeasure gives every cell one
 * size. Drawing, hit testing and bounds export all read the cell rectangle the ItemList holds for
 * the item being iterated. pressedItem, set on ACTION_DOWN, links onTouch to isEnabled and onDraw.
 */
package com.talrino.drawers;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.talrino.JbakKeyboare.KeyItem;
import com.talrino.util.FlagSet;
import com.talrino.util.IndexAccessor;
import com.talrino.util.PropertyList;

import java.util.List;

/**
 * Grid (Table) style for KeyboardDrawers
 */
public final class GridDrawer extends KeyboardDrawer {
	private ItemList items = new ItemList(this);
	private GridItem pressedItem;
	FlagSet flags = new FlagSet();
	int padding = 0;
	int columns = 1;
	private int rowCount = 1;
	private int textStyle;
	private KeyboardDrawer renderer;
	@Override
	public final PropertyList clearChildren() {
		return clearItems();
	}
	public GridDrawer(KeyboardDrawer renderer) {
		this.renderer = renderer;
	}
	public final GridDrawer fitParent(int textStyle) {
		// 4097 is 4096 plus 1: onMeasure sizes from the parent only with 4096 set, and bit 1
		// splits the width into columns.
		flags.setBits(4097);
		this.textStyle = textStyle;
		return this;
	}
	
	
	private GridDrawer clearItems() {
		for (Object o: items) {}
		((List) items.getValue()).clear();
		return this;
	}
	public final GridDrawer fillItems(IndexAccessor symbols, int page, int cols, int rows) {
		clearItems();
		columns = cols;
		// Page 1 of a 4x3 grid reads indices 12 to 23; loading stops at the first null symbol, so
		// a short last page yields fewer cells and rows.
		int pageLimit = cols * rows, startAt = page * pageLimit;
		rowCount = 0;
		for (int i = startAt; i < startAt + pageLimit; i++) {
			KeyItem value = (KeyItem) symbols.get(i);
			if (value == null)
				break;
			// rowCount counts each row as its first symbol is reached.
			if ((i - startAt) % cols == 0)
				//it's time to increase
				rowCount ++ ;
			StyleHolder state = renderer.createState(textStyle, null, value);
			GridItem item = (GridItem) new GridItem().set(value, state);
			items.add(item);
		}
		return this;
	}
	@Override
	public final boolean onTouch(MotionEvent ev) {
		int code = ev.getAction();
		// Only ACTION_DOWN records the hit cell, so pressedItem keeps the last pressed cell after
		// release.
		if (code == MotionEvent.ACTION_DOWN || code == MotionEvent.ACTION_UP)
			for (GridItem item: (Iterable<GridItem>) items)
				if (items.cellBounds.contains(ev.getX(), ev.getY())) {
					if (code == MotionEvent.ACTION_DOWN)
						pressedItem = item;
					break;
				}
		return super.onTouch(ev);
	}
	@Override
	public final boolean isEnabled(DrwView view) {
		if (pressedItem == null)
			return false;
		// The pressed key gets its cell rectangle shifted by the view's left and top, and becomes
		// the view's tag.
		Object value = pressedItem.value;
		if (value instanceof KeyItem) {
			KeyItem info = (KeyItem) value;
			for (GridItem gridItem: (Iterable<GridItem>) items)
				if (gridItem == pressedItem) {
					RectF gridItemBounds = items.cellBounds;
					info.bounds = new Rect((int) gridItemBounds.left, (int) gridItemBounds.top, (int) gridItemBounds.right, (int) gridItemBounds.bottom);
					//coordinates relatively to view block
					info.bounds.offset(view.getLeft(), view.getTop());
				}
		}
		view.setTag(pressedItem.value);
		return true;
	}
	@Override
	public final void onDraw(DrwView view, Canvas canvas) {
		boolean pressed = view.isPressed();
		for (GridItem gridItem: (Iterable<GridItem>) items) {
			if (gridItem.value == null)
				continue;
			RectF cellBounds = items.cellBounds;
			canvas.translate(cellBounds.left, cellBounds.top);
			// State 2 draws the pressed cell only while the view itself is pressed.
			drawContent((StyleHolder) gridItem.key, pressed && gridItem == pressedItem ? 2: 0, cellBounds.width(), cellBounds.height(), canvas);
			canvas.translate(0 - items.cellBounds.left, 0 - items.cellBounds.top);
		}
	}
	@Override
	public final boolean onMeasure(DrwView view, int widthMeasureSpec, int heightMeasureSpec) {
		// This also keeps the divisions by columns below from running with zero.
		if (items.size() == 0 || columns == 0) {
			view.setMeasuredSize(0, 0);
			return true;
		}
		if (!flags.isSet(4096))
			return super.onMeasure(view, widthMeasureSpec, heightMeasureSpec);
		//Set width and height from parent
		int width = View.MeasureSpec.getSize(widthMeasureSpec), height = View.MeasureSpec.getSize(heightMeasureSpec);
		int cellWidth = width;
		int style = computeFlags(textStyle);
		if (flags.isSet(1)) {
			cellWidth = width / columns;
			// With bit 1, 1080 pixels over 4 columns gives cells 270 wide. Without style bit 256
			// only the first item fixes the row height; with it each key's text is measured at the
			// cell width and the tallest wins.
			if (!FlagSet.hasBits(style, 256) && items.size() > 0) {
				//only the first item is measured
				GridItem item = (GridItem) items.get(0);
				StyledDrawer drawer = ((StyleHolder) item.key).drawer;
				height = resolveSize(drawer == null? null: drawer.getLayoutParams(false), 5, height);
			}
			else {
				height = 0;
				for (GridItem item: (Iterable<GridItem>) items) {
					if (item.value == null)
						continue;
					int itemHeight = measureText((StyleHolder) item.key, cellWidth);
					height = Math.max(height, resolveSize(((StyleHolder) item.key).drawer.getLayoutParams(true), 5, itemHeight));
				}
			}
		}
		for (GridItem item: (Iterable<GridItem>) items)
			item.size.set(cellWidth, height);
		// 10 keys in 4 columns give rowCount 3, so the height is three row heights.
		view.setMeasuredSize(width, height * rowCount);
		return true;
	}
	public final DrwView createView(View att) {
		DrwView result = obtainView(att, (Object) null);
		result.bind(this, items);
		return result;
	}
	/**
	 * ceilDiv(10, 4) is 3 and ceilDiv(12, 4) is 3; fewer than 2 pieces returns size unchanged.
	 */
	public static final int ceilDiv(int size, int pieces) {
		if (size == 0)
			return 0;
		if (pieces < 2)
			return size;
		if (size % pieces > 0)
			return size / pieces + 1;
		else
			return size / pieces;
	}
}
