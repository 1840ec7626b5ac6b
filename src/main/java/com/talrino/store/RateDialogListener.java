/*
 * Handles the rating prompt's buttons. A positive press stores Integer.MAX_VALUE as the prompt
 * threshold, which Statistics.maybeShowPlayDialog treats as never asking again, saves it and opens
 * the app's market details page. Other buttons change nothing.
 */
package com.talrino.store;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.talrino.JbakKeyboare.App;
import com.talrino.dlg.ButtonCallback;
import com.talrino.dlg.DialogBuilder;
import com.talrino.util.DebugLog;

final class RateDialogListener implements ButtonCallback
{
	private Statistics statistics;
	RateDialogListener(Statistics statistics)
	{
		this.statistics = statistics;
    }

	@Override
	public final void onButtonClick(int pressedBtn, DialogBuilder dlg) 
	{
		if(pressedBtn == DialogInterface.BUTTON_POSITIVE)
		{
			try
			{
				statistics.playDialogThreshold = Integer.MAX_VALUE;
				statistics.json.put(Statistics.keyPlayDialog, statistics.playDialogThreshold);
				statistics.save();
				// The new-task flag is required because the activity is started from the
				// application context rather than from an activity.
				Intent intent = new Intent(Intent.ACTION_VIEW)
				.setData(Uri.parse("market://details?id=com.talrino.JbakKeyboare"))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				App.getContext().startActivity(intent);
			}catch(Throwable t)
			{
				DebugLog.logError(t);
			}
		}
	}
}
