/*
 * Drives voice input for the keyboard along one of two paths, chosen by the own_voice_search
 * preference in startVoice. One is a built-in SpeechRecognizer session with a results panel and a
 * status indicator; the other is an external voice IME helper. The built-in path runs
 * checkRecordPermission, buildPanel, startListening and then toggleDialog. SpeechListener
 * callbacks feed handleResults, which fills the panel and the composing text. After errors and
 * commits, message 300 comes back to onMessage to restart listening. stopListening tears the
 * session down, and the listening flag stops a second start.
 */
package com.talrino.JbakKeyboare;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import com.talrino.text.KeyHandler;
import com.talrino.dlg.ButtonCallback;
import com.talrino.dlg.DialogBuilder;
import com.talrino.drawers.AnimatedDrawer;
import com.talrino.gestureInput.IndicatorBuilder;
import com.talrino.items.ItemSet;
import com.talrino.util.CopyableFlagMap;
import com.talrino.util.Cursor;
import com.talrino.util.DebugLog;
import com.talrino.util.FlagMap;
import com.talrino.util.FlagSet;
import com.talrino.util.IndexedIterator;
import com.talrino.util.MessageListener;
import com.talrino.util.TextBuilder;

import java.util.ArrayList;

/**
 * Holds the voice-input session state. Values live in the inherited map under the byte keys below,
 * and createNewObject builds each one on demand.
 */
public final class VoiceRecognizer extends FlagMap
    implements KeyHandler, MessageListener
{

    private static VoiceRecognizer instance;
    /**
     * When this bit is set, startListening also asks for the results as a broadcast to
     * resultsAction, which ResultsReceiver handles.
     */
    private static int pendingIntentFlag = FlagSet.shiftAndGet(FlagSet.nextFlagValue(2));
    /**
     * Holds the last error text. While it is present, showStatus colours the button red.
     */
    static final byte keyDialog = 5;
    /**
     * Keys 1, 2, 3 and 7 are built lazily by createNewObject. Keys 4, 5, 6 and 8 are stored
     * directly with put or putValue.
     */
    static final byte keyPanel = 8;
    static final byte keyRecognize = 1;
    private static final byte keyRecognizeCallback = 2;
    static final byte keyReceiver = 3;
    static final byte keyResults = 4;
    /**
     * The first result of the latest list after conversion. startVoice clears it, but
     * stopListening keeps it.
     */
    private static final byte keySuccessText = 6;
    /**
     * Set from onReadyForSpeech until results, an error, a dialog cancel or stopListening clear
     * it.
     */
    static final int listeningState;
    static final byte keyImeRecognize = 7;
    /**
     * Records whether the last stored results came from onPartialResults.
     */
    private static final int partialResultsFlag;
    public static String logTag;
    /**
     * Action of the results broadcast: the receiver registers for it, and the pending intent
     * targets it within this package.
     */
    private String resultsAction;
    /**
     * Set by toggleDialog(true) and cleared by toggleDialog(false). showStatus does nothing while
     * it is null.
     */
    IndicatorBuilder dialog;

    public VoiceRecognizer()
    {
        resultsAction = "Jbtm.VOICE_RECOGNIZER_RESULTS";
    }

    @Override
    public final Object createNewObject(Object obj)
    {

        Object value;
        switch(((Byte)obj).byteValue())
        {
            default:
                value = super.createNewObject(obj);
                break;
            case keyRecognize:
                value = SpeechRecognizer.createSpeechRecognizer(App.getContext());
                break;
            case keyRecognizeCallback:
                value = new SpeechListener(this);
                break;
            case keyReceiver:
                ResultsReceiver receiver = new ResultsReceiver(this);
                value = receiver;
                // The first lookup registers the receiver as a side effect. From API 26 it is
                // registered as not exported, so broadcasts from other apps do not reach it.
                // ResultsReceiver unregisters it after one broadcast.
                if(Build.VERSION.SDK_INT >= 26)
                    App.getContext().registerReceiver(receiver, new IntentFilter(resultsAction), Context.RECEIVER_NOT_EXPORTED);
                else
                    App.getContext().registerReceiver(receiver, new IntentFilter(resultsAction));
                break;
            case keyImeRecognize:
                // The IME helper is bound to the running service instance and given an
                // ImeCallback, which removes it again from this map when notified.
                com.google.android.voiceime.n ime = new com.google.android.voiceime.n(ServiceJbKbd.instance);
                ime.a(new ImeCallback(this));
                value = ime;
                break;
        }
        return value;
    }



    /**
     * Created on the first call and reused after that.
     */
    public static VoiceRecognizer getInstance()
    {
        if(instance == null)
            instance = new VoiceRecognizer();
        return instance;
    }

    final void handleResults(Bundle bundle, boolean partial)
    {
        // A null bundle, or a missing or empty list, returns early. In those cases the previous
        // results and panel stay as they were.
        if(bundle == null)
            return;
        ArrayList list = bundle.getStringArrayList("results_recognition");
        DebugLog.log(logTag, "results = " + DebugLog.valueToString(list));
        if(list == null || list.isEmpty())
            return;
        // After reading, the list is removed from the bundle, stored under keyResults, and shown
        // in the panel. Beforehand, showStatus(null) hides the status text.
        bundle.remove("results_recognition");
        put(keyResults, list);
        showStatus(null);
        showResultsPanel(list);
        setFlagValue(partialResultsFlag, partial);
    }

    final void showStatus(String s)
    {
        // null hides the text and the dialog and returns. Any other string, even "", shows it and
        // relabels button -1 as cancel. It colours the button red if an error text is stored,
        // green if idle, and leaves it unchanged while listening. Example: onError stores the text
        // under keyDialog and clears the flag before calling here, which gives red.
        if(dialog == null || dialog.getButtons() == null)
            return;
        dialog.setText(s);
        dialog.show(s != null);
        if(s == null)
            return;
        Object obj = getOr(keyDialog, null);
        boolean hasError = obj != null;
        boolean listening = isFlagSet(listeningState);
        dialog.setTextAt(-1, TextBuilder.toText(Integer.valueOf(android.R.string.cancel)));
        if(hasError)
            dialog.getButtons().setParam((byte)69, android.support.v4.app.f.c(Color.RED));
        else
        if(!listening)
            dialog.getButtons().setParam((byte)69, android.support.v4.app.f.c(Color.GREEN));
        // The buttons animate only while not listening.
        obj = dialog.getButtons();
        if(obj != null)
        {
            ((AnimatedDrawer) (obj)).setFlagValue(AnimatedDrawer.ANIMATING_FLAG, !listening);
        }
    }

    final void startListening()
    {
        // Returns at once while already listening. Otherwise it clears old results and error text,
        // creates the recognizer and listener if they are absent, and starts a free-form
        // recognition with at most six results.
        if(isFlagSet(listeningState))
            return;
        removeValue(keyResults);
        removeValue(keyDialog);
        SpeechRecognizer recognizer = (SpeechRecognizer)getOrCreate(keyRecognize);
        RecognitionListener listener = (RecognitionListener)getOrCreate(keyRecognizeCallback);
        recognizer.setRecognitionListener(listener);
        Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
        intent.putExtra("android.speech.extra.PROMPT", App.getStr(R.string.app_name));
        intent.setFlags(0x51940000);
        if(isFlagSet(pendingIntentFlag))
        {
            // FLAG_MUTABLE lets the recognizer fill the result extras into the broadcast it sends.
            PendingIntent pendingintent = PendingIntent.getBroadcast(ServiceJbKbd.instance, 0,
                    new Intent(resultsAction).setPackage(ServiceJbKbd.instance.getPackageName()), PendingIntent.FLAG_MUTABLE);
            intent.putExtra("android.speech.extra.RESULTS_PENDINGINTENT", pendingintent);
        }
        intent.putExtra("android.speech.extra.MAX_RESULTS", 6);
        recognizer.startListening(intent);
    }

    final KbdPopupMenu buildPanel()
    {
        // Every call creates a fresh VoicePanel and replaces the one stored under keyPanel. It is
        // vertical and animated, plus landscape or single depending on the current orientation.
        int flags = KbdPopupMenu.flagVertical | KbdPopupMenu.flagAnimated;
        KbdPopupMenu panel;
        if(KeyboardUtils.isLandscapeNow())
            flags |= KbdPopupMenu.flagLandscape;
        else
            flags |= KbdPopupMenu.flagSingle;
        panel = new VoicePanel(this, Integer.valueOf(flags));
        panel.buildMenu(null, new ObjectList(KeyItem.forCode(-501), KeyItem.forCode(-510), KeyItem.forCode(-28),
                KeyItem.forCode(-27)), new ItemSet(3));
        panel.setCallback(null);
        putValue(keyPanel, panel);
        return panel;
    }

    /**
     * Returns false when RECORD_AUDIO is already granted; otherwise it asks for it through
     * ensurePermissions and returns true. startVoiceInput treats true as "do not start now".
     */
    public static boolean checkRecordPermission(ButtonCallback callback)
    {
        // The permission dialogs get this callback, so when startVoiceInput passes null, a later
        // grant does not start voice input by itself.
        if(!App.hasPermissions(new String[] {"android.permission.RECORD_AUDIO"}))
        {
            return !KeyboardUtils.ensurePermissions(Integer.valueOf(R.string.permission_confirm_record_audio), new PermissionDialogListener(callback), "android.permission.RECORD_AUDIO");
        } else
            return false;
    }

    public final void startVoiceInput()
    {
        if(checkRecordPermission(null))
            return;
        DebugLog.startTimer();
        // toggleDialog(true) runs after listening starts and sets dialog, which showStatus and
        // onMessage need.
        buildPanel();
        startListening();
        toggleDialog(true);
        DebugLog.logElapsed(this, "Com menu create");
    }

    private void toggleDialog(boolean show)
    {
        // Any failure, such as a missing keyboard view, is logged and swallowed. When hiding,
        // dialog is cleared only if clearIndicator succeeds.
        try {
            if(!show)
            {
                JbKbdView.instance.getIndicators().clearIndicator();
                dialog = null;
            } else
            {
                dialog = JbKbdView.instance.getIndicators().createVoiceIndicator(new MenuDialogListener(this));
                dialog.setTextAt(-2, TextBuilder.toText(Integer.valueOf(R.string.mm_close)));
            }
        } catch(Throwable t) {
            DebugLog.logError(t);
        }
    }

    public final void startVoice()
    {
        Byte[] keys = { keyDialog, keyResults, keySuccessText };
        Cursor staleKeys = IndexedIterator.CURSORS.of(keys);
        // Walks the entries from the end, so removeAt does not shift the entries that are still to
        // be checked.
        for(int i = size() - 1; i >= 0; i--)
        {
            Object obj = getEntry(i).key;
            if(staleKeys.indexOf(obj) >= 0)
                removeAt(i);
        }

        DebugLog.log(logTag, "Start voice");
        // PermissionDialogListener writes this preference when the record-permission dialog is
        // answered.
        if(AppPrefs.getBoolean("own_voice_search"))
        {
            startVoiceInput();
        } else
        {
            startImeInput();
        }
    }

    public final void startImeInput()
    {
        com.google.android.voiceime.n ime = (com.google.android.voiceime.n)getOrCreate(keyImeRecognize);
        // Shows a warning when the helper's check fails, but the helper's next call still runs.
        if(!ime.a())
            DialogBuilder.showMessage((Context) null, "Google Ime can't input here!");
        ime.b();
    }

    final void stopListening()
    {
        // Hides the indicator first. It then cancels and destroys the recognizer and drops it with
        // its listener, so the next startListening builds new ones. The panel, error and result
        // entries go too, while keySuccessText stays.
        toggleDialog(false);
        SpeechRecognizer recognizer = (SpeechRecognizer)getOr(keyRecognize, null);
        if(recognizer != null)
        {
            recognizer.cancel();
            recognizer.destroy();
        }
        setFlagValue(listeningState, false);
        removeValue(keyRecognize);
        removeValue(keyRecognizeCallback);
        removeValue(keyPanel);
        removeValue(keyDialog);
        removeValue(keyResults);
    }

    private void showResultsPanel(ArrayList results)
    {
        KbdPopupMenu panel = (KbdPopupMenu)getOr(keyPanel, null);
        if(panel == null)
            panel = buildPanel();
        // Service mode 1 maps to 2, and any other mode, or no service at all (0), maps to 1. The
        // result is passed to the conversion applied to each result.
        int mode;
        if(ServiceJbKbd.instance == null)
            mode = 0;
        else
            mode = ServiceJbKbd.instance.getMode();
        if(mode == 1)
            mode = 2;
        else
            mode = 1;
        panel.clearSecondary();
        // Each converted string replaces its list entry in place, so keyResults ends up holding
        // converted text. The first string also becomes keySuccessText and the composing text, and
        // item j gets index j.
        for(int j = 0; j < results.size(); j++)
        {
            String s = android.support.v4.app.f.a((String)results.get(j), mode);
            results.set(j, s);
            if(j == 0)
            {
                putValue(keySuccessText, s);
                if(ServiceJbKbd.instance != null)
                    ServiceJbKbd.instance.inputHandler.setComposingString(s);
            }
            panel.addTextItem(s, j);
        }

        panel.refreshPrimary();
    }

    public final void setImeListening(boolean listen)
    {
        // The IME helper is created even when listen is false. In that case only the built-in
        // session is stopped.
        com.google.android.voiceime.n ime = (com.google.android.voiceime.n)getOrCreate(keyImeRecognize);
        if(listen)
            ime.c();
        else
            stopListening();
    }

    @Override
    public final void onMessage(int id)
    {
        // Message 300 comes from SpeechListener.onError and from VoicePanel after a result is
        // committed. Listening restarts only while the indicator and the panel exist, so a closed
        // session does not start listening again.
        if(id == 300 && dialog != null && getOr(keyPanel, null) != null)
            startListening();
    }

    static 
    {
        // The first nextFlag value is discarded. partialResultsFlag and listeningState take the
        // next two, in that order.
        FlagSet.nextFlag();
        partialResultsFlag = FlagSet.nextFlag();
        listeningState = FlagSet.nextFlag();
        new CopyableFlagMap("бэкспейс",Integer.valueOf(-5),
            "backspace",Integer.valueOf(-5),
            "\u0443\u0434\u0430\u043B\u0438\u0442\u044C",
            Integer.valueOf(-325),"delete",Integer.valueOf(-325),
            "\u0432\u043B\u0435\u0432\u043E",Integer.valueOf(-326),
            "left",Integer.valueOf(-326),
            "\u0432\u043F\u0440\u0430\u0432\u043E",Integer.valueOf(-327),
            "right",Integer.valueOf(-327),
            "\u0432\u0432\u0435\u0440\u0445",Integer.valueOf(-328),
            "up",Integer.valueOf(-328),
            "\u0432\u043D\u0438\u0437",Integer.valueOf(-329),
            "down",Integer.valueOf(-329),
            "\u043D\u0430\u0447\u0430\u043B\u043E",Integer.valueOf(-303),
            "start",Integer.valueOf(-303),
            "\u043A\u043E\u043D\u0435\u0446",Integer.valueOf(-306),
            "end",Integer.valueOf(-306),
            "\u0432\u044B\u0431\u0440\u0430\u0442\u044C",Integer.valueOf(-323),
            "select",Integer.valueOf(-323),
            "\u0432\u044B\u0440\u0435\u0437\u0430\u0442\u044C",Integer.valueOf(-322),
            "cut",Integer.valueOf(-322),
            "\u043A\u043E\u043F\u0438\u0440\u043E\u0432\u0430\u0442\u044C",Integer.valueOf(-324),
            "copy",Integer.valueOf(-324));
        logTag = "Voice";
        int drawerFlag = AnimatedDrawer.LAST_FLAG;
    }


}
