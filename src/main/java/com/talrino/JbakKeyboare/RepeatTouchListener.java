/*
 * Calls onRepeat on the touched view right at ACTION_DOWN and then again through message 1 of the
 * shared MessageListener registry. The first repeat comes after firstRepeatDelay and later ones
 * after nextRepeatDelay, so with the stored defaults the calls come at 0 and 400 ms and then every
 * 50 ms. ACTION_UP or ACTION_CANCEL removes the pending message.
 */
package com.talrino.JbakKeyboare;

import android.view.MotionEvent;
import android.view.View;

import com.talrino.util.MessageListener;

import java.lang.ref.WeakReference;

/**
 * Repeats an action while a view is held down
 */
public abstract class RepeatTouchListener implements View.OnTouchListener,
MessageListener {
	private int repeatCount = 0;
	WeakReference viewRef;
	
	private int firstRepeatDelay = AppPrefs.getInt("int_first_repeat", 400);
	private int nextRepeatDelay = AppPrefs.getInt("int_next_repeat", 50);
	public final void setTouchRepeat(View view, boolean isSet) {
		if (isSet) {
			view.setOnTouchListener(this);
		} else view.setOnTouchListener(null);
	}
	@Override
	public final void onMessage(int id) {
		boolean ret = false;
		// The view is held weakly; once the view is gone or the touch has ended, no further
		// message is scheduled.
		if (viewRef != null && viewRef.get() != null) {
			if (repeatCount == 0)
				FeedbackHelper.get(App.getContext()).perform(1);
			else FeedbackHelper.get(App.getContext()).perform(3);
			onRepeat((View) viewRef.get());
			ret = true;
		}
		if (ret) {
			repeatCount++;
			MessageListener.registry.sendDelayed(1, this,
					repeatCount == 1 ? firstRepeatDelay : nextRepeatDelay);
		}
	}

	public abstract void onRepeat(View v) ;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			repeatCount = 0;
			viewRef = new WeakReference(v);
			v.setPressed(true);
			onMessage(1);
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (viewRef.get() != null) {
				((View) viewRef.get()).setPressed(false);
				((View) viewRef.get()).postInvalidateDelayed(100);
			}
			viewRef = null;
			MessageListener.registry.removeMessage(1,this);
			break;
		}

		// Consuming every event, including the down event, keeps the later up or cancel event
		// coming to this listener.
		return true;
	}

}
