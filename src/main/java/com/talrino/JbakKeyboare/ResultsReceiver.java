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
     * Does nothing while no service instance exists. Otherwise it unregisters itself (key 3) so it
     * fires once, stores the results, even null, under key 4 and rebuilds the panel.
     */
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        ArrayList arraylist = intent.getStringArrayListExtra("android.speech.extra.RESULTS");
        if(ServiceJbKbd.instance != null)
        {
            Context context1 = App.getContext();
            context1.unregisterReceiver((BroadcastReceiver)owner.getAs(Byte.valueOf((byte)3), BroadcastReceiver.class));
            owner.putValue(Byte.valueOf((byte)4), arraylist);
            owner.buildPanel();
        }
    }

    private VoiceRecognizer owner;
}
