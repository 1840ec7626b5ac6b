/*
 * Answers the calibration confirm dialog. The positive button saves the proposed vertical
 * correction. Any other button restarts the manual test when manual calibration is on, and
 * otherwise leaves the activity.
 */
package com.talrino.JbakKeyboare;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener
{
	private SetKbdActivity activity;
	private int value;
	
	ConfirmClickListener(SetKbdActivity parent, int vert)
	{
		activity = parent;
		value = vert;
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{
		if(which == DialogInterface.BUTTON_POSITIVE)
			activity.saveVerticalCorrection(false, value);
		else if(activity.manualCalibration)
		{
			if(activity.manualCalibration)
			{
				// Clearing both highlights and the position lets typing start over from the first
				// test character.
				activity.testText.removeSpan(activity.foregroundSpan);
				activity.testText.removeSpan(activity.backgroundSpan);
				activity.testPosition = 0;
				activity.calibrationTest.setText(activity.testText);
			}
		}else
		{
			activity.onBackPressed();
		}
	}
}
