package com.talrino.JbakKeyboare;

import com.talrino.drawers.ViewDrawer;

/**
 * Adds no behaviour. update only defers to ViewDrawer.
 */
final class MainDrawer extends ViewDrawer 
{
	@Override
	public final void update() {
		super.update();

    }
}
