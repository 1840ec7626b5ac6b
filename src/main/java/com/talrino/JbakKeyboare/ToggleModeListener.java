/*
 * Flips the activity's manual calibration mode on each click.
 */
package com.talrino.JbakKeyboare;

import android.view.View;

final class ToggleModeListener implements View.OnClickListener
{
private SetKbdActivity activity;
ToggleModeListener(SetKbdActivity parent)
{
	activity = parent;
}
public final void onClick(View v)
{
activity.setManualCalibration(!activity.manualCalibration);
}
}
