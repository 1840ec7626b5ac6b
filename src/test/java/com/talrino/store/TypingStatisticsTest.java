/*
 * Drives the keyboard service through Start to check typing statistics end to end. Each test
 * resets the stored preferences, the language list and the Statistics singleton, then types text.
 * It then switches language so that a statistics batch is sent, and polls the idle loop until the
 * statistics task is gone. One test reads the per-kind counts in the report. The other starts just
 * under 5000 total symbols and checks that crossing that mark opens the rating dialog activity
 * once and that its positive button starts another activity.
 */
package com.talrino.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;

import com.talrino.JbakKeyboare.App;
import com.talrino.JbakKeyboare.AppPrefs;
import com.talrino.JbakKeyboare.Language;
import com.talrino.JbakKeyboare.R;
import com.talrino.JbakKeyboare.Start;
import com.talrino.dlg.DlgActivity;
import com.talrino.util.MessageListener;
import com.talrino.util.TextBuilder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TypingStatisticsTest
{
	/** A user with English and Russian, symbols as a keyboard, and the statistics stored in json. */
	private static void start(String json)
	{
		TextBuilder.setContext(App.getContext());
		// The prefs cache is cleared before the edit, so the edit is made on prefs opened now
		// rather than on any kept from an earlier test; json null means no stored statistics.
		AppPrefs.clearPrefsCache();
		AppPrefs.getOrOpenPrefs().edit().putString("langs", "en,ru").putString("lastLng", "en").putInt("pref_flags", 0)
				.putString("pref_statistic", json).commit();
		Language.reset();
		// The earlier test's instance is unregistered from MessageListener.registry before the
		// static field is cleared, so it stops receiving messages once nothing holds it.
		Statistics old = ReflectionHelpers.getStaticField(Statistics.class, "instance");
		if (old != null)
			MessageListener.registry.unregister(old);
		ReflectionHelpers.setStaticField(Statistics.class, "instance", null);
		Start.open(EditorInfo.TYPE_CLASS_TEXT, 0);
		ReflectionHelpers.setField(Start.service, "mDecorViewVisible", true);
	}

	@After
	public void forget()
	{
		// Language state is static, so it is reset after each test as well as in start.
		Language.reset();
	}

	/** Types the text, then waits for the batch that a change of language sends. */
	private static void typeAndSwitch(String text) throws InterruptedException
	{
		Start.type(text);
		settle();
		Start.type("{-20}");
		settle();
	}

	private static void settle() throws InterruptedException
	{
		// Polls every 10 ms, running Start.idle, until the statistics task has been null for 5
		// checks in a row or 300 rounds (about 3 s of sleep) have passed; a task that comes back
		// resets the count to 0.
		for (int i = 0, after = 0; i < 300 && after < 5; i++) {
			Thread.sleep(10);
			Start.idle(0);
			after = Statistics.getInstance().task == null ? after + 1 : 0;
		}
	}

	@Test
	public void reportCountsTheTypedSymbols() throws Exception
	{
		start(null);
		typeAndSwitch("ab{-2}1{-2} ");
		String report = Statistics.getInstance().buildReport("").replace(" ", "");
		// The report is compared with spaces stripped: 4 symbols are expected, made up of 2
		// letters, 1 digit and 1 space.
		for (String line : new String[] { App.getStr(R.string.symbols) + ":4", App.getStr(R.string.letters) + ":2",
				App.getStr(R.string.digits) + ":1", App.getStr(R.string.spaces) + ":1" })
			assertTrue(report, report.contains(line.replace(" ", "")));
		// The switch after typing moves from en to ru, the next language in the stored list
		// "en,ru".
		assertEquals("ru", Language.current().code);
	}

	@Test
	public void crossing5000SymbolsOffersTheRatingOnce() throws Exception
	{
		// Starting at 4999, typing two letters crosses 5000, and that must start DlgActivity.
		start("{\"VERSION\":1,\"TOTAL_SYMBOLS\":4999}");
		typeAndSwitch("ab");
		Intent offer = shadowOf(App.getContext()).getNextStartedActivity();
		assertEquals(DlgActivity.class.getName(), offer.getComponent().getClassName());
		// A further symbol past 5000 must start nothing, so the offer is made only once.
		typeAndSwitch(" ");
		assertNull(shadowOf(App.getContext()).getNextStartedActivity());

		// The captured intent is replayed into a DlgActivity; the positive button of its dialog
		// must open the store page for the app's own package.
		Robolectric.buildActivity(DlgActivity.class, offer).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(App.getStr(R.string.play_market_feedback), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Start.idle(0);
		assertEquals("market://details?id=com.talrino.JbakKeyboare",
				shadowOf(App.getContext()).getNextStartedActivity().getDataString());
	}
}
