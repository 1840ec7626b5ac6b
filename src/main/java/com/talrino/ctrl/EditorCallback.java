/*
 * Callback that hands an IntEditor to its receiver.
 */
package com.talrino.ctrl;

public interface EditorCallback {
	void onEditor(IntEditor editor);
}
