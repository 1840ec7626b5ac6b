package com.talrino.JbakKeyboare;

import android.app.AlertDialog;

import com.talrino.dlg.ButtonCallback;
import com.talrino.dlg.DialogBuilder;
import com.talrino.dict.ExtendedSuggestion;

final class ServiceDialogListener implements ButtonCallback {
	@Override
	public void onButtonClick(int which, DialogBuilder dialog){		
		// Only the positive button updates the selected ExtendedSuggestion, using getText((byte)
		// 6). Other buttons do nothing here.
		if(which == AlertDialog.BUTTON_POSITIVE){
			ServiceJbKbd.instance.updateClip((ExtendedSuggestion) dialog.getCustomContent(ExtendedSuggestion.class), 
					dialog.getText((byte) 6));
		}
	}
}
