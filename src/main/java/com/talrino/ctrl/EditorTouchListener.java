/*
 * Drives press-and-hold stepping for an IntEditor's plus and minus buttons. A press highlights the
 * touched view, steps once by the first step size, records the press time and schedules repeats
 * with a repeat delay of 400. Release or cancel stops the repeats, and any other touch action is
 * reported as unhandled.
 */
package com.talrino.ctrl;

import android.view.MotionEvent;
import android.view.View;

import com.talrino.JbakKeyboare.App;
import com.talrino.JbakKeyboare.R;
import com.talrino.util.MessageListener;

final class EditorTouchListener implements View.OnTouchListener {
	private IntEditor editor;

	EditorTouchListener(IntEditor editor) {
		this.editor = editor;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		boolean handled = true;
		int action = event.getAction();
		boolean isPlus = view == editor.plusButton;
		if (action == MotionEvent.ACTION_DOWN) {
			editor.pressedView = view;
			// Drops timer messages still pending for the editor, so an earlier hold cannot keep
			// stepping.
			MessageListener.registry.cancelAll(editor);
			editor.pressedView
					.setBackgroundColor(App.getRes().getColor(R.color.press_highlight));
			editor.step(isPlus, editor.steps[0]);
			editor.pressStart = System.currentTimeMillis();
			editor.repeatDelay = 400;
			editor.postRepeat(isPlus);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			editor.cancelRepeat();
		} else {
			handled = false;
		}

		return handled;
	}
}
