/*
 * Handles clicks on the voice indicator dialog. Button -1 cancels a recognition that is in
 * progress, clears the listening flag and hides the dialog. Any other button closes the voice
 * panel stored under keyPanel, if there is one.
 */
package com.talrino.JbakKeyboare;

import android.speech.SpeechRecognizer;

import com.talrino.dlg.ButtonCallback;
import com.talrino.dlg.DialogBuilder;

final class MenuDialogListener
    implements ButtonCallback
{

    MenuDialogListener(VoiceRecognizer voicerecognizer)
    {
        owner = voicerecognizer;
    }

    @Override
    public final void onButtonClick(int which, DialogBuilder dialogbuilder)
    {
        if(which == -1)
        {
            if(owner.isFlagSet(VoiceRecognizer.listeningState))
            {
                SpeechRecognizer recognizer = (SpeechRecognizer)owner.getOrCreate(VoiceRecognizer.keyRecognize);
                if(recognizer != null)
                    recognizer.cancel();
                // The flag is cleared before showStatus(""), so showStatus shows the idle look: a
                // green button unless an error text is stored, and animating buttons.
                owner.setFlagValue(VoiceRecognizer.listeningState, false);
                owner.showStatus("");
            }
            owner.dialog.show(false);
        } else
        {
            KbdPopupMenu menu = (KbdPopupMenu)owner.getOr(VoiceRecognizer.keyPanel, null);
            if(menu != null)
                menu.closeMenu();
        }
    }

    private VoiceRecognizer owner;
}
