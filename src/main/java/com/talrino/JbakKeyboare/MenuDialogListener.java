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
    public final void onButtonClick(int i, DialogBuilder dialogbuilder)
    {
        // Button -1 stops an active recognition but keeps the session and panel, then hides the
        // dialog.
        if(i == -1)
        {
            if(owner.isFlagSet(VoiceRecognizer.listeningState))
            {
                VoiceRecognizer voicerecognizer = owner;
                SpeechRecognizer recognizer = (SpeechRecognizer)voicerecognizer.getOrCreate((byte)1);
                if(recognizer != null)
                    recognizer.cancel();
                voicerecognizer.setFlagValue(VoiceRecognizer.listeningState, false);
                voicerecognizer.showStatus("");
            }
            owner.dialog.show(false);
        } else
        {
            // Other buttons close the panel, and its closeMenu ends the session.
            KbdPopupMenu menu = (KbdPopupMenu)owner.getOr(Byte.valueOf((byte)8), null);
            if(menu != null)
                menu.closeMenu();
        }
    }

    private VoiceRecognizer owner;
}
