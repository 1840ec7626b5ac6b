/*
 * Sends every LogSink message to the Android log at warning level.
 */
package com.talrino.JbakKeyboare;

import android.util.Log;

import com.talrino.util.LogSink;

final class LogAdapter implements LogSink
{
	public void write(String tag, String message)
	{
		Log.w(tag, message);
	}
}
