/*
 * Opens the keyboard's popup menus with keys and clicks their entries, found as views tagged with
 * a KeyItem anywhere under the input view. Copy entries are checked through the system clipboard
 * and the options menu through the field's selection and a spell check result fed in by hand. The
 * language menu is checked through the layout code. reset runs before and after each test so that
 * menu statics and cached preferences don't carry over.
 */
package com.talrino.JbakKeyboare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SuggestionsInfo;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Issue 5: the copy, options and language menus opened by keys. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardMenusTest
{
	@Before
	@After
	public void reset()
	{
		AppPrefs.clearPrefsCache();
		Language.reset();
		KbdPopupMenu.activeMenu = null;
		KbdPopupMenu.sharedView = null;
	}

	/** Clicks the menu entry with the label, or with the code when label is null. */
	private static void pick(String label, int code)
	{
		Start.idle(0);
		// Idling first lets the menu opened by the previous key be built.
		View v = find(Start.inputView, label, code);
		assertNotNull("no menu entry " + label + " " + code, v);
		v.performClick();
		Start.idle(0);
	}

	private static View find(View v, String label, int code)
	{
		// Unlike ClipboardHistoryTest.item, a null label matches on the code, and invisible views
		// are searched too.
		if (v.getTag() instanceof KeyItem) {
			KeyItem item = (KeyItem) v.getTag();
			if (label == null ? item.code == code : label.equals(item.label))
				return v;
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), label, code);
				if (found != null)
					return found;
			}
		return null;
	}

	private static String clip()
	{
		ClipboardManager cm = (ClipboardManager) Start.service.getSystemService(Context.CLIPBOARD_SERVICE);
		return cm.getPrimaryClip().getItemAt(0).getText().toString();
	}

	@Test
	public void copyMenuCopiesAllOrTheWordAndNeedsText()
	{
		Start.open(InputType.TYPE_CLASS_TEXT, 0);
		Start.type("one two three{-25}{-320}");
		pick(App.getStr(R.string.menu_copy_all), 0);
		assertEquals("one two three", clip());
		Start.type("{-320}");
		pick(App.getStr(R.string.menu_copy_word), 0);
		// With the cursor at the end, the word copied is the last one, "three", and the menu
		// closes after the pick.
		assertEquals("three", clip());
		assertNull(KbdPopupMenu.activeMenu);

		Start.open(InputType.TYPE_CLASS_TEXT, 0);
		Start.type("{-25}{-320}");
		// An empty field opens no copy menu.
		assertNull(KbdPopupMenu.activeMenu);
	}

	@Test
	public void optionsMenuSelectsAll()
	{
		Start.open(InputType.TYPE_CLASS_TEXT, 0);
		Start.type("one two{-500}");
		pick(null, -323);
		assertEquals(0, Start.edit.getSelectionStart());
		// The whole seven-character text "one two" ends up selected.
		assertEquals(7, Start.edit.getSelectionEnd());
	}

	@Test
	public void optionsMenuSpellChecksTheTextAndClosesTheKeyboard()
	{
		Start.open(InputType.TYPE_CLASS_TEXT, 0);
		Start.type("helo{-500}");
		ListView list = Start.inputView.findViewById(R.id.com_menu_container);
		// Scrolling to the last position lays out the bottom rows, where the close entry is
		// expected.
		list.setSelection(list.getCount() - 1);
		Start.idle(0);
		assertNotNull(find(list, App.getStr(R.string.mm_close), 0));
		pick(App.getStr(R.string.spell_check), 0);
		// this host has no spell checker: its answer for the field's text comes as the system gives it
		new SpellCheckListener().onGetSentenceSuggestions(new SentenceSuggestionsInfo[] { new SentenceSuggestionsInfo(
				new SuggestionsInfo[] { new SuggestionsInfo(SuggestionsInfo.RESULT_ATTR_LOOKS_LIKE_TYPO, new String[] { "hello", "halo" }) },
				new int[] { 0 }, new int[] { 4 }) });
		// The suggestion span at offset 0 with length 4 covers "helo", and its two suggestions
		// show as candidates.
		assertEquals(Arrays.asList("hello", "halo"), Start.candidates());
		pick("hello", 0);
		// Picking a suggestion replaces the word and adds a space.
		assertEquals("hello ", Start.text());
	}

	@Test
	public void languageMenuListsEnabledLanguagesAndSwitches()
	{
		AppPrefs.setStringPref("langs", "en,ru");
		Start.open(InputType.TYPE_CLASS_TEXT, 0);
		Start.service.processKey(-29);
		Start.type("{-21}");
		pick("English", 0);
		// The language menu also works from the symbols keyboard, and it lands on the chosen
		// language's layout.
		assertEquals("en", Start.keyboard.getKeyboardId().store.code);
		Start.type("{-2}{-21}");
		pick("Russian", 0);
		assertEquals("ru", Start.keyboard.getKeyboardId().store.code);
		Start.type("\u0434\u0430");
		// The Russian layout's letters reach the field as typed.
		assertEquals("\u0434\u0430", Start.text());
	}
}
