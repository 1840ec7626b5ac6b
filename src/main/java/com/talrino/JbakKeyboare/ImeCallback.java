package com.talrino.JbakKeyboare;

final class ImeCallback
    implements com.google.android.voiceime.p
{

    ImeCallback(VoiceRecognizer voicerecognizer)
    {
        owner = voicerecognizer;
    }

    /**
     * Removes keyImeRecognize so that the next request builds a new one.
     */
    @Override
    public final void a()
    {
        com.google.android.voiceime.n ime = (com.google.android.voiceime.n)owner.removeValue(VoiceRecognizer.keyImeRecognize);
        if(ime != null)
            ime.d();
    }

    private VoiceRecognizer owner;
}
