/*
 * Handles key presses on the preview keyboard. In normal mode it appends the typed text to the
 * calibration edit box. In manual calibration it checks each key against the next test character,
 * folds the touch offset into the vertical correction, highlights the typed part and saves once
 * the whole text is typed.
 */
package com.talrino.JbakKeyboare;

import android.text.TextUtils;

import com.talrino.keyboard.KeyInfo;
import com.talrino.util.TextBuilder;

final class TypingListener implements KeyActionListener
{
	private SetKbdActivity activity;
	TypingListener(SetKbdActivity parent)
	{
		activity = parent;
	}
	
	public final void onKeyAction(KeyInfo k, int actionId, CharSequence initTitle)
	{
		// Space maps to TextBuilder.SPACE, and a key without text falls back to its first code as
		// a character.
		String ch = k.getCode() == 32 ? TextBuilder.SPACE : k.getText();

		if(ch == null && k.codes.length > 0)
			ch = (char)k.codes[0] + "";
		if(! activity.manualCalibration)
		{
			if(ch != null)
				activity.calibrationEdit.setText(activity.calibrationEdit.getText().toString() + ch);
		}else if(activity.testPosition < activity.testText.length() && !TextUtils.isEmpty(ch) && ch.length() <= 1)
		{
		// In manual mode, only a one-character key that matches the next expected test character
		// (ignoring case) counts; testPosition is that position.
		char expected = Character.toLowerCase(activity.testText.charAt(activity.testPosition));

		// A match sets the correction to the mean of the old value and this press's offset from
		// the key centre. For example, y 100, height 40, top padding 10, touch Y 120 and old value
		// 0 give (100+20+10-120+0)/2 = 5.
		if(Character.toLowerCase(ch.charAt(0)) == expected)
		{
				// Average the touch offset into the vertical correction
				activity.verticalCorrection = (k.y + k.height / 2 + activity.keyboardView.getPaddingTop() - activity.touchY + activity.verticalCorrection) / 2;
				activity.testPosition++;
				activity.testText.removeSpan(activity.foregroundSpan);
				if(expected == ' ')
					activity.testText.setSpan(activity.backgroundSpan, activity.testPosition - 1, activity.testPosition, 0);
				else
					activity.testText.removeSpan(activity.backgroundSpan);
				activity.testText.removeSpan(activity.foregroundSpan);
				activity.testText.setSpan(activity.foregroundSpan, 0, activity.testPosition, 0);
				activity.calibrationTest.setText(activity.testText);
				if(activity.testPosition == activity.testText.length())
					activity.saveVerticalCorrection(true, activity.verticalCorrection);
			}
		}
	}
	
	public final void onKeyStateChanged(boolean on, KeyInfo k){}
}
