/*
 * Forwards each primary-clip change notification from the Android clipboard to the watcher it was
 * built with, which then rereads the clipboard.
 */
package com.talrino.JbakKeyboare;

import android.annotation.SuppressLint;

@SuppressWarnings("deprecation")
@SuppressLint("Override")
final class ClipChangeListener 
	implements android.content.ClipboardManager.OnPrimaryClipChangedListener {

	private ClipboardWatcher watcher;

	ClipChangeListener(ClipboardWatcher watcher_) 
	{
		watcher = watcher_;
	}
	
	@Override
	public final void onPrimaryClipChanged() {
		watcher.checkClipboard();
	}
	
}
