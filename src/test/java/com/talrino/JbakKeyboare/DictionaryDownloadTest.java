/*
 * Tests fetching a word list from a local DictionaryServer. Each test serves en_v1.dic from a
 * temporary folder, points the dict_server preference at the server and makes English the only
 * language. The settings screen and the candidate bar's download entry both depend on the server's
 * answer. The download runs in the background, so await polls until its result shows.
 */
package com.talrino.JbakKeyboare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.talrino.dict.SuggestionEngine;
import com.talrino.dictserver.DictionaryServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DictionaryDownloadTest
{
	/**
	 * Five English words with counts; the test later types "th" and expects "they" among the
	 * candidates.
	 */
	private static final byte[] DIC = "the 200\nthem 40\nthen 90\nthere 120\nthey 150\n".getBytes(StandardCharsets.UTF_8);
	private DictionaryServer server;

	@Before
	public void startServer() throws Exception
	{
		File served = Files.createTempDirectory("dictserver").toFile();
		Files.write(new File(served, "en_v1.dic").toPath(), DIC);
		server = new DictionaryServer(served);
		AppPrefs.clearPrefsCache();
		AppPrefs.getOrOpenPrefs().edit().putString("dict_server", server.start(60000)).putString("langs", "en")
				.putString("lastLng", "en").commit();
		Language.reset();
		SetKbdActivity.layoutLanguage = "en";
	}

	@After
	public void stopServer()
	{
		server.stop();
		Language.reset();
	}

	/** Lets the background task and the main thread run until done() holds, at most 5 s. */
	private static boolean await(java.util.function.BooleanSupplier done) throws InterruptedException
	{
		// Runs at most 500 rounds of 10 ms, and each round also runs the main looper so that
		// posted results land.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			Start.idle(0);
		}
		// Checks once more, so a condition met in the last round still counts.
		return done.getAsBoolean();
	}

	private static View find(View v, String text)
	{
		// Searches depth-first for a TextView whose text equals the given string exactly, and
		// returns null when none matches.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The candidate bar's download entry, key -10006. */
	private static void clickDownload()
	{
		Start.open(EditorInfo.TYPE_CLASS_TEXT, 0);
		find(Start.inputView, App.getStr(R.string.download_dictionary)).performClick();
	}

	@Test
	public void englishRowOffersTheDictionaryAndTheKeyFetchesIt() throws Exception
	{
		SetKbdActivity settings = Robolectric.buildActivity(SetKbdActivity.class).setup().get();
		// The English row's download button appears asynchronously, hence the wait.
		assertTrue(await(() -> settings.findViewById(R.id.download_dictionary).getVisibility() == View.VISIBLE));

		clickDownload();
		File dic = new File(SuggestionEngine.getFolder(), "en_v1.dic");
		assertTrue(await(dic::exists));
		// The stored file is byte for byte what the server holds.
		assertArrayEquals(DIC, Files.readAllBytes(dic.toPath()));
		Start.type("th");
		assertTrue(Start.candidates().toString(), Start.candidates().contains("they"));
	}

	@Test
	public void stoppedServerFailsWithAMessageAndLeavesNoFile() throws Exception
	{
		// Stopping the server first makes the download fail.
		server.stop();
		clickDownload();
		assertTrue(await(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals(App.getStr(R.string.downloadError), ShadowToast.getTextOfLatestToast());
		String[] left = SuggestionEngine.getFolder().list();
		// list() returns null when the folder doesn't exist, which also counts as empty.
		assertEquals(0, left == null ? 0 : left.length);
	}
}
