/*
 * A callback that a DialogBuilder calls with an event code as its dialog moves from creation to
 * display.
 */
package com.talrino.dlg;

/**
 * Told of a builder's events: 1 before the dialog is created, 2 when it is handed to DlgActivity,
 * 4 before it is built, 5 when it is shown, 6 when a list row is bound.
 */
public interface DialogStateListener {
	void onDialogEvent(byte what, DialogBuilder builder);
}
