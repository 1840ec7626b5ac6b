/*
 * Confirms clearing the clipboard history: on the positive button it deletes every tClipbrd row
 * through the editor database, then closes the popup menu given at construction.
 */
package com.talrino.JbakKeyboare;

import android.app.Dialog;

import com.talrino.dlg.ButtonCallback;
import com.talrino.dlg.DialogBuilder;

final class ClearClipDialogListener implements ButtonCallback{
    
	private KbdPopupMenu panel;
    ClearClipDialogListener(KbdPopupMenu kbdMenu){
        panel = kbdMenu;
    }   
    
    @Override
    public void onButtonClick(int which, DialogBuilder dialog){
        if(which == Dialog.BUTTON_POSITIVE){
            KeyboardUtils.getEditorInstance().execSql("DELETE FROM tClipbrd");
            panel.closeMenu();            
        }        
    }    
}
