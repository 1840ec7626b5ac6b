package com.talrino.JbakKeyboare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

final class ResultsReceiver extends BroadcastReceiver
{

    ResultsReceiver(VoiceRecognizer voicerecognizer)
    {
        owner = voicerecognizer;
    }

    /**
     * Does nothing while no service instance exists. Otherwise it unregisters itself (keyReceiver) so
     * it fires once, stores the results, even null, under keyResults and rebuilds the panel.
     */
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        ArrayList results = intent.getStringArrayListExtra("android.speech.extra.RESULTS");
        if(ServiceJbKbd.instance != null)
        {
            App.getContext().unregisterReceiver((BroadcastReceiver)owner.getAs(VoiceRecognizer.keyReceiver, BroadcastReceiver.class));
            owner.putValue(VoiceRecognizer.keyResults, results);
            owner.buildPanel();
        }
    }

    private VoiceRecognizer owner;
}
