/*
 * Receives SpeechRecognizer callbacks for the built-in voice session and reflects them in
 * VoiceRecognizer. onReadyForSpeech sets the listening flag and shows the speak prompt. Partial
 * and final results clear the flag and pass the bundle to handleResults, marked as partial or not.
 * onError ends listening and schedules a retry. The beginning, end, buffer and level callbacks do
 * nothing, and events are only logged.
 */
package com.talrino.JbakKeyboare;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import com.talrino.util.DebugLog;
import com.talrino.util.MessageListener;
import com.talrino.util.TextBuilder;

final class SpeechListener
    implements RecognitionListener
{

    SpeechListener(VoiceRecognizer voicerecognizer)
    {
        owner = voicerecognizer;
    }

    @Override
    public final void onBeginningOfSpeech()
    {
    }

    @Override
    public final void onBufferReceived(byte[] buffer)
    {
    }

    @Override
    public final void onEndOfSpeech()
    {
    }

    /**
     * Any error ends listening. SpeechRecognizer.ERROR_NO_MATCH shows the not-found text,
     * and other codes show downloadError with the code in parentheses, e.g. "(5)".
     */
    @Override
    public final void onError(int error)
    {
        DebugLog.log(VoiceRecognizer.logTag, "error:" + error);
        String s;
        if(error == SpeechRecognizer.ERROR_NO_MATCH)
            s = TextBuilder.toText(Integer.valueOf(R.string.not_found));
        else
            s = TextBuilder.create().appendInt(R.string.downloadError).appendParens(String.valueOf(error)).toString();
        // Storing the text under keyDialog turns the button red. Listening restarts after
        // 300 ms.
        owner.putValue(VoiceRecognizer.keyDialog, s);
        owner.setFlagValue(VoiceRecognizer.listeningState, false);
        owner.showStatus(s);
        // Message 300 reaches owner.onMessage, which restarts listening only while both the
        // indicator dialog and the panel still exist.
        MessageListener.registry.sendDelayed(300, owner, 300L);
    }

    @Override
    public final void onEvent(int eventType, Bundle bundle)
    {
        DebugLog.log(VoiceRecognizer.logTag, "Event:" + eventType);
    }

    @Override
    public final void onPartialResults(Bundle bundle)
    {
        // Partial results clear the flag too, so the isFlagSet guard in startListening does not
        // block a later restart.
        owner.setFlagValue(VoiceRecognizer.listeningState, false);
        owner.handleResults(bundle, true);
    }

    @Override
    public final void onReadyForSpeech(Bundle bundle)
    {
        DebugLog.log(VoiceRecognizer.logTag, "Ready ");
        // Once set, this flag makes startListening return at once, and it keeps the status
        // button's colour unchanged while the user speaks.
        owner.setFlagValue(VoiceRecognizer.listeningState, true);
        owner.showStatus(TextBuilder.toText(Integer.valueOf(R.string.speak)));
    }

    @Override
    public final void onResults(Bundle bundle)
    {
        owner.setFlagValue(VoiceRecognizer.listeningState, false);
        owner.handleResults(bundle, false);
    }

    @Override
    public final void onRmsChanged(float rmsdB)
    {
    }

    private VoiceRecognizer owner;
}
