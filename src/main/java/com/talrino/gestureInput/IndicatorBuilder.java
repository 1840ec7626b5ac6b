/*
 * Handle returned by GestureRenderer.createVoiceIndicator for changing the voice widget after it
 * is built. setText writes into panel child 9, setTextAt writes into any child, and getButtons
 * returns child 10, which holds the microphone drawer.
 */
package com.talrino.gestureInput;

import com.talrino.dlg.ButtonCallback;
import com.talrino.drawers.AnimatedDrawer;
import com.talrino.drawers.ViewDrawer;

public final class IndicatorBuilder {
	 ViewDrawer drawer;
	 ButtonCallback dialog;
	

	 public final void show( boolean b) {
		 drawer.setActive(b);
		 drawer.invalidate(true);
	}

	public final IndicatorBuilder setText(String string) {
		drawer.getChildAt(9).setParam((byte) 60, Integer.valueOf(-1))
		.asText(string);
		return this;
	}
	
	public final IndicatorBuilder setTextAt(int index, String text) {
		drawer.getChildAt(index).asText(text);
		return this;
	}

	public final AnimatedDrawer getButtons() {
		return (AnimatedDrawer) drawer.getChild(10, AnimatedDrawer.class);
	}
}
