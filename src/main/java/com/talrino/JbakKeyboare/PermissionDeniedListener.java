/*
 * Handles the permission-denied dialog that PermissionDialogListener opens. Button -1 asks for
 * RECORD_AUDIO again, with no follow-up callback. Any other button forwards a -2 click to the
 * original caller's callback, if one was given.
 */
package com.talrino.JbakKeyboare;

import com.talrino.dlg.ButtonCallback;
import com.talrino.dlg.DialogBuilder;

final class PermissionDeniedListener
    implements ButtonCallback
{

    PermissionDeniedListener(PermissionDialogListener permissiondialoglistener)
    {
        parentCallback = permissiondialoglistener;
    }

    @Override
    public final void onButtonClick(int which, DialogBuilder dialogbuilder)
    {
        if(which == -1)
        {
            VoiceRecognizer.getInstance();
            VoiceRecognizer.checkRecordPermission(null);
        } else
        if(parentCallback.callback != null)
        {
            parentCallback.callback.onButtonClick(-2, dialogbuilder);
        }
    }

    private PermissionDialogListener parentCallback;
}
