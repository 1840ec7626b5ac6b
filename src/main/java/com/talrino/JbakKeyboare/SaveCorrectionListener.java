/*
 * Holds the SetKbdActivity whose saveVerticalCorrection it calls on click. The first argument is
 * always true, and only the source of the value depends on manualCalibration.
 */
package com.talrino.JbakKeyboare;

import android.view.View;

final class SaveCorrectionListener implements View.OnClickListener
{
private SetKbdActivity activity;

SaveCorrectionListener(SetKbdActivity parent)
{
activity = parent;
}

/**
 * When calibration is not manual, the size editor's value is saved; in manual mode, the value
 * averaged from test typing is saved.
 */
public final void onClick(View v)
{

if(! activity.manualCalibration)
{
activity.saveVerticalCorrection(true, activity.sizeEditor.getValue());
}else
{
activity.saveVerticalCorrection(true, activity.verticalCorrection);
}
}
}
