package com.talrino.JbakKeyboare;

import com.talrino.drawers.ViewDrawer;

/**
 * Adds no behaviour. update only redraws through ViewDrawer.
 */
final class MainDrawer extends ViewDrawer 
{
	public final void update() {
		invalidate(false);

    }
}
