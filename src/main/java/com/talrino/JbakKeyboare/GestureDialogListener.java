/*
 * On the positive button, reads the checked states of the dialog's list (option 19). Item 1 is
 * saved as the use_gestures preference and item 0 as the joined-letters setting, and then the
 * keyboard view reapplies its gesture settings. The neutral button opens JbKbdPreference with the
 * gestures extra in a new task.
 */
package com.talrino.JbakKeyboare;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.SparseBooleanArray;

import com.talrino.dlg.ButtonCallback;
import com.talrino.dlg.DialogBuilder;

/**
 * Handles the gesture dialog that KeyboardUtils builds for key -522.
 */
final class GestureDialogListener implements ButtonCallback{
    
    @Override
    public final void onButtonClick(int which, DialogBuilder builder) {
        if(which == DialogInterface.BUTTON_POSITIVE)
        {
            SparseBooleanArray checked = (SparseBooleanArray) builder.getAs(Byte.valueOf((byte) 19), SparseBooleanArray.class);
            if(checked!=null)
            {
                // Items absent from the array count as checked, because get is given true as its
                // default.
                AppPrefs.setBoolean("use_gestures", checked.get(1, true));
                JbKbdView.setJoinedLetters(checked.get(0, true));
                JbKbdView.instance.applyGestureSettings();
            }
        }
        if(which==DialogInterface.BUTTON_NEUTRAL)
        {
            App app = App.getContext();
            app.startActivity(new Intent(app,JbKbdPreference.class).putExtra("gestures", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
