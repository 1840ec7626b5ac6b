/*
 * Repeat-touch listener that re-fires the view's click on each repeat tick.
 */
package com.talrino.JbakKeyboare;

import android.view.View;

final class ClickPerformer extends RepeatTouchListener {
	@Override
	public final void onRepeat(View view) {
		view.performClick();
	}
}
