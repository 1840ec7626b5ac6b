package com.talrino.JbakKeyboare;

import android.os.Bundle;
import android.speech.RecognitionListener;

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
    public final void onBufferReceived(byte abyte0[])
    {
    }

    @Override
    public final void onEndOfSpeech()
    {
    }

    /**
     * Any error ends listening. Code 7 (SpeechRecognizer.ERROR_NO_MATCH) shows the not-found text,
     * and other codes show downloadError with the code in parentheses, e.g. "(5)".
     */
    @Override
    public final void onError(int i)
    {
        DebugLog.log(VoiceRecognizer.logTag, (new StringBuilder()).append("error:").append(i).toString());
        String s;
        if(i == 7)
            s = TextBuilder.toText(Integer.valueOf(R.string.not_found));
        else
            s = TextBuilder.create().appendInt(R.string.downloadError).appendParens(String.valueOf(i)).toString();
        // Storing the text under keyDialog turns the button red. Listening restarts after
        // 300 ms.
        owner.putValue(VoiceRecognizer.keyDialog, s);
        owner.setFlagValue(VoiceRecognizer.listeningState, false);
        owner.showStatus(s);
        MessageListener.registry.sendDelayed(300, owner, 300L);
    }

    @Override
    public final void onEvent(int i, Bundle bundle)
    {
        DebugLog.log(VoiceRecognizer.logTag, (new StringBuilder()).append("Event:").append(i).toString());
    }

    /**
     * Partial results take the same path as final ones, marked as partial.
     */
    @Override
    public final void onPartialResults(Bundle bundle)
    {
        owner.setFlagValue(VoiceRecognizer.listeningState, false);
        owner.handleResults(bundle, true);
    }

    @Override
    public final void onReadyForSpeech(Bundle bundle)
    {
        DebugLog.log(VoiceRecognizer.logTag, "Ready ");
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
    public final void onRmsChanged(float f)
    {
    }

    private VoiceRecognizer owner;
}
