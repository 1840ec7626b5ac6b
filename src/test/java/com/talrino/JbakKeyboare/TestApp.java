/*
 * Replaces the application class under Robolectric so that static caches held for the process are
 * reset whenever the test application is created.
 */
package com.talrino.JbakKeyboare;

/**
 * Robolectric's application in tests (it takes Test + the manifest's class name): each test gets a
 * new App, so the caches that a process keeps for its one App start empty again.
 */
public class TestApp extends App
{
	@Override
	public void onCreate()
	{
		// Cleared before super.onCreate(), so the application's own startup reads the preferences
		// anew. The language data and the service and view singletons are reset afterwards.
		AppPrefs.clearPrefsCache();
		super.onCreate();
		Language.reset();
		ServiceJbKbd.instance = null;
		JbKbdView.instance = null;
	}
}
