/*
 * Callback that receives a dialog click's id along with the DialogBuilder that produced it.
 */
package com.talrino.dlg;

public interface ButtonCallback {
	void onButtonClick(int which, DialogBuilder builder);
}
