package com.talrino.dlg;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

/**
 * The keyboard's action key works as the positive button of an input dialog.
 */
final class EditorActionHandler implements OnEditorActionListener {
	private DialogBuilder dialog;
	
	EditorActionHandler(DialogBuilder dialogBuilder) {
		this.dialog = dialogBuilder;
	}
	
	@Override
	public final boolean onEditorAction(TextView textView, int actionId,
			KeyEvent event) {
		boolean result;
		// An IME action with no event, or a key-up, fires the click. Key-down returns false, so one
		// press fires once.
		if((event == null) || (event.getAction() == KeyEvent.ACTION_UP)) {
			this.dialog.onClick(this.dialog.getDialog(),
					DialogInterface.BUTTON_POSITIVE);
			result = true;
		} else {
			result = false;
		}
		return result;
	}
}
