/*
 * A popup menu for a voice session, built by VoiceRecognizer.buildPanel, whose keys act on the
 * owning recognizer and on the keyboard service. handleTag runs the voice-specific key codes. It
 * passes every other tag on to KbdPopupMenu, together with the codes it marks as unhandled.
 * closeMenu removes the panel from its owner and stops listening before the base menu closes.
 */
package com.talrino.JbakKeyboare;

import android.view.View;

import com.talrino.dlg.DialogBuilder;
import com.talrino.util.MessageListener;
import com.talrino.util.TextBuilder;

final class VoicePanel extends KbdPopupMenu
{

    VoicePanel(VoiceRecognizer voicerecognizer, Integer flags)
    {
        super(null, flags);
        owner = voicerecognizer;
    }

    @Override
    public final void handleTag(Object obj, View view)
    {
        if(obj instanceof KeyItem)
        {
            KeyItem keyitem = (KeyItem)obj;
            boolean handled = true;
            // handled starts as true. Only the default branch and -510 clear it, so only those
            // codes also reach super.handleTag.
            switch(keyitem.code)
            {
            default:
                handled = false;
                break;

            case -501: 
                owner.startListening();
                break;

            // Switches to the IME path. Clearing handled lets the base menu handle the key as
            // well.
            case -510: 
                owner.stopListening();
                owner.startImeInput();
                handled = false;
                break;

            case 13:
                // A result is committed only when the keyboard view runs inside the input service.
                // Otherwise its label is just shown in a message.
                if(JbKbdView.instance != null && (JbKbdView.instance.hostContext instanceof ServiceJbKbd))
                {
                    KeyboardPopup.getInstance().showText(KeyboardUtils.getKeyboardView(), keyitem.payload.toString());
                    TextBuilder textbuilder = TextBuilder.ofText(keyitem.payload.toString());
                    if(textbuilder.length() > 0)
                    {
                        // c is read before any insert. So "-" becomes " - ", "hello" becomes
                        // "hello ", and text that starts with whitespace gets no trailing space.
                        char c = textbuilder.charAt(0);
                        if(textbuilder.length() == 1 && c == '-')
                            textbuilder.insertAt(0, Character.valueOf(' '));
                        if(!Character.isWhitespace(c))
                            textbuilder.appendChar(' ');
                    }
                    ServiceJbKbd.instance.commitWithCursor(textbuilder.build(), 4);
                    // After the commit, message 300 reaches the owner in 50 ms and restarts
                    // listening if the indicator and the panel still exist.
                    MessageListener.registry.sendDelayed(300, owner, 50L);
                } else
                {
                    DialogBuilder.showMessage(JbKbdView.instance == null ? null : JbKbdView.instance.getContext(), keyitem.label);
                }
                break;

            case 22:
                if(JbKbdView.instance != null && (JbKbdView.instance.hostContext instanceof ServiceJbKbd))
                {
                    InputConnectionHandler inputconnectionhandler = ServiceJbKbd.instance.inputHandler;
                    // Tapping a result that already equals the composing text removes it. Any
                    // other label replaces the composing text.
                    if(keyitem.label != null && keyitem.label.equals(inputconnectionhandler.getComposingText()))
                        inputconnectionhandler.clearComposingText();
                    else
                        inputconnectionhandler.replaceComposing(keyitem.label, false);
                } else
                {
                    DialogBuilder.showMessage(JbKbdView.instance == null ? null : JbKbdView.instance.getContext(), keyitem.label);
                }
                break;

            case -28:
            case -27:
                // handled stays true for these two codes, so the base menu does not handle them a
                // second time.
                KbdPopupMenu.activeMenu.pushTask();
                KeyboardUtils.handleKeyCode(keyitem.code);
                break;
            }
            if(handled)
                return;
        }
        super.handleTag(obj, view);
    }

    /**
     * Closing the panel ends the session.
     */
    @Override
    protected final void closeMenu()
    {
        // The panel entry is removed first, so a pending message 300 finds no panel and does not
        // restart listening.
        owner.removeValue(VoiceRecognizer.keyPanel);
        owner.stopListening();
        super.closeMenu();
    }

    private VoiceRecognizer owner;
}
