/*
 * Runs a subclass's doWork on an AsyncTask worker thread, catching any Throwable into error and
 * into the callback's failure field. Back on the UI thread, it passes the null result to the
 * optional callback. onResult is called after a failure too, so callbacks should check failure.
 */
package com.talrino.JbakKeyboare;

import android.os.AsyncTask;
import android.os.Build;

import com.talrino.util.DebugLog;

abstract public class BackgroundTask extends AsyncTask<Void, Void, Void>{

	protected ResultCallback callback;

	public Throwable error;

	@Override
	protected Void doInBackground(Void... params) {
		return runSafely();
	}
	
	@Override
	protected void onPostExecute(Void result) {
		onFinished(result);
	}
	
	public BackgroundTask(ResultCallback callback)
	{
		this.callback = callback;
	}
	protected void onFinished(Void result)
	{
		super.onPostExecute(result);
		if(callback!=null)
			callback.onResult(result);
	}
	
	public BackgroundTask()
	{
		
	}
	
	public final void start()
	{
		// From Honeycomb on, the thread pool executor lets tasks run in parallel; older releases
		// use plain execute.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) 
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			execute();		
	}
	
	abstract public void doWork();
	private Void runSafely()
	{
		try {
			doWork();
		} catch (Throwable e) {
			DebugLog.logError(e);
			error = e;
			if(callback!=null)
				callback.failure = e;
		}
		return null;
	}
}
