/*
 * Reacts to screen on and off broadcasts: on screen-on it restarts input in the running keyboard
 * service when an editor is attached, and in polling mode it starts or stops the clipboard watcher
 * to match the screen.
 */
package com.talrino.JbakKeyboare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenStateReceiver extends BroadcastReceiver {
	private ClipboardWatcher watcher;

	ScreenStateReceiver(ClipboardWatcher watcher_) {
		watcher = watcher_;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Any action other than screen-on, including screen-off, counts as off.
		final boolean scrOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());

		{
			final ServiceJbKbd kbd = ServiceJbKbd.instance;
			// restart the current input once the screen is on again
			if(kbd != null) {
				// onStartInput is called with restarting set to false, reusing the current editor
				// info.
				if(scrOn 
					&& kbd.getCurrentInputEditorInfo() != null 
					&& kbd.getCurrentInputConnection() != null ) 
					kbd.onStartInput(kbd.getCurrentInputEditorInfo(), false);
			}
		}

		if(!watcher.listening) {
			if(scrOn) watcher.start();
			else watcher.stop();
		}
	}
}
