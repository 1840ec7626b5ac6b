/*
 * Checks the crash handler that the app installs in onCreate. In every build it passes an uncaught
 * exception on to the handler that was the default before. In a debuggable build it also writes
 * the crash to save_crash.txt and reports it to the server named by dict_server, here a local
 * DictionaryServer that stores reports.txt.
 */
package com.talrino.JbakKeyboare;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;

import com.talrino.dictserver.DictionaryServer;
import com.talrino.util.FileUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest
{
	private final Throwable[] caught = new Throwable[1];

	/** The debug menu's crash test, uncaught on the main thread: the runtime hands it to the default handler. */
	private File crash()
	{
		try {
			// The debug listener's button 0 throws IllegalStateException, as the catch expects.
			new DebugActionListener(null).onButtonClick(0, null);
		} catch (IllegalStateException e) {
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
		}
		return new File(App.getContext().getFilesDir(), "save_crash.txt");
	}

	@Test
	public void crashIsSavedInDebugBuildsAndReachesThePreviousHandler() throws Exception
	{
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		File served = Files.createTempDirectory("dictserver").toFile();
		DictionaryServer server = new DictionaryServer(served);
		AppPrefs.getOrOpenPrefs().edit().putString("dict_server", server.start(60000)).commit();
		try {
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> caught[0] = e);
			App app = App.getContext();
			// The app's handler is installed after the recorder, so the recorder is the previous
			// handler it must forward to.
			app.onCreate();
			assertFalse(crash().exists());
			Throwable release = caught[0];
			assertTrue(release instanceof IllegalStateException);

			// Setting the flag on the live ApplicationInfo switches the same handler to its debug
			// behaviour without calling onCreate again.
			app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
			File saved = crash();
			assertTrue(FileUtils.readText(saved), FileUtils.readText(saved).contains("Test exception"));
			// Each crash throws a new exception, so a different instance shows that the second
			// crash was forwarded too.
			assertTrue(caught[0] != release && caught[0] instanceof IllegalStateException);
			assertTrue(FileUtils.readText(new File(served, "reports.txt")).contains("Test exception"));
		} finally {
			// Restores the runtime's handler and removes the server preference so that later tests
			// in the same process start clean.
			Thread.setDefaultUncaughtExceptionHandler(original);
			server.stop();
			AppPrefs.getOrOpenPrefs().edit().remove("dict_server").commit();
		}
	}
}
