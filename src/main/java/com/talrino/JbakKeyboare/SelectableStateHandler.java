package com.talrino.JbakKeyboare;

/**
 * Shows the overlay only while the state set contains state_selected.
 */
final class SelectableStateHandler extends com.talrino.cache.StateListener {
	@Override
	public void onStateChanged(final Object obj, int[] stateSet) {
		com.talrino.cache.ShapeStateDrawable ssd = (com.talrino.cache.ShapeStateDrawable) obj;
		ssd.setOverlayEnabled(contains(android.R.attr.state_selected, stateSet));
	}
}
