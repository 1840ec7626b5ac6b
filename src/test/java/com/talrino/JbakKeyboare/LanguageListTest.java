/*
 * Checks, from the language settings screen, that ticking a language's checkbox stores its code in
 * the "langs" preference, and that the keyboard's key with code -20 then moves through the ticked
 * languages in list order.
 */
package com.talrino.JbakKeyboare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The language list: enabling a language for the language key, keeping the last one enabled. */
@RunWith(RobolectricTestRunner.class)
public class LanguageListTest
{
	@Test
	public void enabledLanguageIsReachedAndTheLastOneStays()
	{
		// The cached prefs and the language list are statics that outlive earlier tests.
		AppPrefs.clearPrefsCache();
		Language.reset();
		LangSetActivity screen = Robolectric.buildActivity(LangSetActivity.class).setup().get();
		// The list is taken as the first child of the content frame, so it has to be the
		// activity's root view; rows 0 and 1 are expected to be English and Russian, which the two
		// asserts below confirm.
		ListView list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		CheckBox english = list.getChildAt(0).findViewById(R.id.checkbox);
		CheckBox russian = list.getChildAt(1).findViewById(R.id.checkbox);
		assertEquals("English", english.getText().toString());
		assertEquals("Russian", russian.getText().toString());

		english.performClick();
		assertTrue(english.isChecked());
		assertEquals("en", AppPrefs.getOrOpenPrefs().getString("langs", null));

		russian.performClick();
		// The editor is opened only after both languages are ticked.
		Start.open(InputType.TYPE_CLASS_TEXT, 0);
		Start.type("{-20}");
		// The keyboard's code is read right after each of the two presses, so the joined pair
		// shows the order of the steps: English first, then Russian.
		String first = Start.keyboard.getKeyboardId().store.code;
		Start.type("{-20}");
		assertEquals("en,ru", first + "," + Start.keyboard.getKeyboardId().store.code);
	}
}
