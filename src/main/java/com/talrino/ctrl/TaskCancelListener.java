/*
 * Dialog button callback that cancels its ProgressTask, and so dismisses the dialog, whichever
 * button is pressed.
 */
package com.talrino.ctrl;

import com.talrino.dlg.ButtonCallback;
import com.talrino.dlg.DialogBuilder;

final class TaskCancelListener implements ButtonCallback {
	private ProgressTask owner;

	TaskCancelListener(ProgressTask owner) {
		this.owner = owner;
	}

	@Override
	public final void onButtonClick(int code, DialogBuilder dlg) {
		owner.cancelTask();
	}
}
