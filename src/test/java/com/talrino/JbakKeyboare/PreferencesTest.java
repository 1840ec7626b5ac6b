/*
 * Drives the preferences activity by tapping its list entries, filling the dialogs they open and
 * confirming them, and then looks at the effect on a keyboard opened through Start. One test sets
 * the long-press and repeat delays, counts how many characters a held delete removes, and then
 * resets. The other saves the settings, changes one value, and restores them.
 */
package com.talrino.JbakKeyboare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.Preference;
import android.text.InputType;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talrino.ctrl.IntEditor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The preferences screen: delays, reset, and saving and restoring the settings. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest
{
	/**
	 * A new activity for each test, built only after the static caches are cleared.
	 */
	private JbKbdPreference screen;

	@Before
	public void open()
	{
		// The cached prefs and the language list are statics that outlive earlier tests.
		AppPrefs.clearPrefsCache();
		Language.reset();
		screen = Robolectric.buildActivity(JbKbdPreference.class).setup().get();
	}

	/** Taps the entry with the key and returns the dialog it opens. */
	private AlertDialog tap(String key)
	{
		ListView list = screen.getListView();
		ListAdapter adapter = list.getAdapter();
		// Walks the adapter's Preference items in order until one has the key. A missing key fails
		// the test instead of returning null.
		for (int i = 0; i < adapter.getCount(); i++)
			if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
				list.performItemClick(null, i, adapter.getItemId(i));
				// Idling lets the work posted by the click open the dialog before the latest
				// dialog is read.
				Start.idle(0);
				return (AlertDialog) ShadowDialog.getLatestDialog();
			}
		throw new AssertionError("no entry " + key);
	}

	private static void press(AlertDialog dialog, int button)
	{
		dialog.getButton(button).performClick();
		// Lets the button's handlers and any work they post finish before the caller checks what
		// they did.
		Start.idle(0);
	}

	@Test
	public void delaysReachTheRepeatHandlerAndResetBringsBackTheDefaults()
	{
		AlertDialog dialog = tap("long_press");
		((IntEditor) dialog.findViewById(R.id.long_press)).setValue(700);
		((IntEditor) dialog.findViewById(R.id.next_repeat)).setValue(80);
		press(dialog, DialogInterface.BUTTON_POSITIVE);

		Start.open(InputType.TYPE_CLASS_TEXT, 0);
		assertEquals(700, KeyRepeatHandler.instance.longPressDelay);
		Start.type("abcdefghijklmnopqrstuvwxyz");
		int before = Start.text().length();
		// Held 1.5 s: the first repeat after 400 ms, then one every 80 ms (every 50 ms by default).
		Start.tap(-5, 1500);
		int removed = before - Start.text().length();
		// Over 1500 ms with one repeat every 80 ms, about 13 repeats fit once the first delay has
		// passed, plus the deletion made by the press itself. At the default 50 ms the count would
		// be over 20, so the range 10 to 15 shows that the 80 ms value took effect.
		assertTrue("removed " + removed, removed >= 10 && removed <= 15);

		press(tap("reset"), DialogInterface.BUTTON_POSITIVE);
		// Reset removes the int_long_press key itself rather than storing a value, and the repeat
		// handler is back at 500 at once, without reopening the keyboard.
		assertFalse(AppPrefs.getOrOpenPrefs().contains("int_long_press"));
		assertEquals(500, KeyRepeatHandler.instance.longPressDelay);
	}

	@Test
	public void restoreGivesBackTheSavedValue()
	{
		AppPrefs.setBoolean("own_voice_search", false);
		press(tap("save_settings"), DialogInterface.BUTTON_POSITIVE);
		AppPrefs.setBoolean("own_voice_search", true);
		press(tap("restore_settings"), DialogInterface.BUTTON_POSITIVE);
		// The saved false must come back over the live true. The default of true in getBoolean
		// also makes a missing key fail the test.
		assertFalse(AppPrefs.getOrOpenPrefs().getBoolean("own_voice_search", true));
	}
}
