/*
 * Applies each change in the correction editor to the preview keyboard at once, so its effect
 * shows while editing.
 */
package com.talrino.JbakKeyboare;

import com.talrino.ctrl.EditorCallback;
import com.talrino.ctrl.IntEditor;

final class VerticalCorrectionListener implements EditorCallback
{
	private SetKbdActivity activity;
	
	VerticalCorrectionListener(SetKbdActivity parent)
	{
		activity = parent;
	}
	
	public final void onEditor(IntEditor e)
	{
		activity.keyboardView.setVerticalCorrection(e.getValue());
	}
}
