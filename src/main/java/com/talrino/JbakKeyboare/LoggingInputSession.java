/*
 * An input method session that logs each cursor rectangle in short form before passing it to the
 * default session handling.
 */
package com.talrino.JbakKeyboare;

import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;

import com.talrino.util.DebugLog;

final class LoggingInputSession extends InputMethodService.InputMethodSessionImpl
{
	LoggingInputSession(ServiceJbKbd service)
	{
		// The qualified super call binds this inner-class session to the given service.
		service.super();
	}

	@Override
	public void updateCursor(Rect newCursor)
	{
		DebugLog.log("ServiceJbKbd", "updateCursor:" + newCursor.toShortString());
		super.updateCursor(newCursor);
	}
}
