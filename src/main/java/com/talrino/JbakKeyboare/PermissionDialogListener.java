/*
 * Handles the RECORD_AUDIO confirmation dialog. It saves the answer as the own_voice_search
 * preference and passes a -1 click on to the caller's callback when the user accepts. A -2 answer
 * opens the permission-denied dialog, which PermissionDeniedListener handles.
 */
package com.talrino.JbakKeyboare;

import com.talrino.dlg.ButtonCallback;
import com.talrino.dlg.DialogBuilder;

final class PermissionDialogListener
    implements ButtonCallback
{

    PermissionDialogListener(ButtonCallback buttoncallback)
    {
        callback = buttoncallback;
    }

    @Override
    public final void onButtonClick(int which, DialogBuilder dialogbuilder)
    {
        boolean allowed = which == -1;
        AppPrefs.setBoolean("own_voice_search", allowed);
        if(allowed && callback != null)
            callback.onButtonClick(-1, dialogbuilder);
        if(which == -2)
        {
            DialogBuilder.showWithListener(null, Integer.valueOf(R.string.permission_denied), new PermissionDeniedListener(this));
        }
    }

    final ButtonCallback callback;
}
