/*
 * Records the Y of each touch-down for TypingListener's vertical correction. It returns false, so
 * the view still receives the event.
 */
package com.talrino.JbakKeyboare;

import android.view.MotionEvent;
import android.view.View;

final class TouchYListener implements View.OnTouchListener
{
	private SetKbdActivity activity;
	
	TouchYListener(SetKbdActivity parent)
	{
		activity = parent;
	}
	
	 public boolean onTouch(View v, MotionEvent event) 
	{
		 if(event.getAction() == MotionEvent.ACTION_DOWN)
		 {
			 activity.touchY = (int)event.getY();
		 }
		return false;
	}
}
