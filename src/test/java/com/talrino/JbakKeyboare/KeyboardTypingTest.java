/*
 * Drives the keyboard service by its keys through the Start helper. The tests cover typing and key
 * repeat, the key preview, input after the field is finished, the enter key's editor action,
 * shift, the symbol and number layouts, the language key, and a layout read from an XML file in
 * the keyboards folder. The layout in use is read from the store code of the keyboard's id, and
 * languages and cached preferences are reset around each test.
 */
package com.talrino.JbakKeyboare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.inputmethodservice.InputMethodService;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Issue 4: the keyboard service types through its keys, switches layouts and languages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardTypingTest
{
	@Before
	@After
	public void freshLanguages()
	{
		AppPrefs.clearPrefsCache();
		Language.reset();
	}

	private static String layout()
	{
		return Start.keyboard.getKeyboardId().store.code;
	}

	@Test
	public void typesWithPreviewAndDeletesWithBackspace()
	{
		// Repeat settings for the backspace held below: the first repeat comes after 200 ms, then
		// one every 100 ms.
		AppPrefs.getOrOpenPrefs().edit().putInt("int_first_repeat", 200).putInt("int_next_repeat", 100).commit();
		Start.open(InputType.TYPE_CLASS_TEXT, 0);
		Start.type("Hello world{-5}");
		assertEquals("Hello worl", Start.text());
		Start.tap(-5, 450);
		// Held for 450 ms, the key deletes three characters instead of one.
		assertEquals("Hello w", Start.text());

		android.inputmethodservice.Keyboard.Key k = Start.key('q');
		long t = SystemClock.uptimeMillis();
		// Keyboard coordinates go straight to the keyboard view here, with no input view offset.
		Start.keyboard.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, k.x + 5, k.y + 5, 0));
		assertTrue(KeyboardPopup.getInstance().isSet(1));
		Start.keyboard.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, k.x + 5, k.y + 5, 0));
		Start.idle(600);
		// After the up event and 600 ms, the preview state set on touch down is cleared.
		assertTrue(!KeyboardPopup.getInstance().isSet(1));
	}

	@Test
	public void keysAfterTheFieldIsLeftChangeNothing() throws Exception
	{
		Start.open(InputType.TYPE_CLASS_TEXT, 0);
		Start.type("ab");
		// the system finishes the input; the keyboard is still on screen
		Method finish = InputMethodService.class.getDeclaredMethod("doFinishInput");
		finish.setAccessible(true);
		// doFinishInput is hidden, so it is reached by reflection.
		finish.invoke(Start.service);
		Start.type("c{-5}");
		assertEquals("ab", Start.text());
	}

	@Test
	public void enterRunsTheSearchOrStartsANewLine()
	{
		Start.open(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_SEARCH);
		final int[] action = { 0 };
		Start.edit.setOnEditorActionListener((v, id, e) -> { action[0] = id; return true; });
		Start.type("ab{10}");
		// Code 10 runs the field's search action instead of inserting a newline.
		assertEquals(EditorInfo.IME_ACTION_SEARCH, action[0]);
		assertEquals("ab", Start.text());

		// the symbols keyboard's enter key shows the field's action too
		Start.open(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NEXT);
		Start.service.processKey(-29);
		assertEquals("symbol", Start.keyboard.getKeyboardId().store.code);
		assertEquals(App.getStr(R.string.label_next_key), Start.key(10).label);

		Start.open(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, 0);
		Start.type("ab{10}c");
		// In a multi-line field with no action, enter inserts a newline.
		assertEquals("ab\nc", Start.text());
	}

	@Test
	public void shiftCapitalisesOnceLocksAndUnlocks()
	{
		Start.open(InputType.TYPE_CLASS_TEXT, 0);
		Start.type("{-1}ab{-1}{-1}cd{-1}ef");
		// One shift press capitalises only the next letter, two presses in a row lock capitals for
		// c and d, and a further press unlocks.
		assertEquals("AbCDef", Start.text());
	}

	@Test
	public void switchesToSymbolsNumbersAndBack()
	{
		Start.open(InputType.TYPE_CLASS_TEXT, 0);
		// user symbol tables are the default for -2 (pref_flags 15): -29 chooses the symbols
		// keyboard and shows it
		Start.service.processKey(-29);
		assertEquals("symbol", layout());
		// Two -2 presses go to the letters and back, as the later {-2}a shows.
		Start.type("{-2}{-2}");
		assertEquals("symbol", layout());
		Start.type("1@{-1}");
		// Shift on the symbols layout turns to its second page, symbol2, and a second shift turns
		// back.
		assertEquals("symbol2", layout());
		Start.type("~{-1}");
		assertEquals("symbol", layout());
		Start.type("{-2}a");
		assertEquals("en", layout());
		assertEquals("1@~a", Start.text());

		Start.open(InputType.TYPE_CLASS_NUMBER, 0);
		assertEquals("num", layout());
		Start.type("12");
		assertEquals("12", Start.text());
	}

	@Test
	public void languageKeySwitchesBetweenEnabledLanguages()
	{
		AppPrefs.setStringPref("langs", "en,ru");
		Start.open(InputType.TYPE_CLASS_TEXT, 0);
		assertEquals("en", layout());
		Start.type("{-20}\u043f\u0440\u0438");
		assertEquals("ru", layout());
		// The switch is remembered in lastLng.
		assertEquals("ru", AppPrefs.getOrOpenPrefs().getString("lastLng", null));
		Start.type("{-20}a");
		assertEquals("\u043f\u0440\u0438a", Start.text());
	}

	@Test
	public void readsLayoutFromKeyboardsFolder() throws Exception
	{
		File dir = AppDirs.keyboardsDir();
		dir.mkdirs();
		try (FileWriter w = new FileWriter(new File(dir, "de_test.xml"))) {
			// A three-key layout: a letter key with a popup character, a repeatable delete key,
			// and a key that outputs the text "sch".
			w.write("<Keyboard xmlns:android=\"http://schemas.android.com/apk/res/android\" android:keyWidth=\"25%p\">"
					+ "<Row><Key android:keyLabel=\"\u00fc\" android:popupCharacters=\"\u00fa\"/><Key android:codes=\"-5\" android:keyLabel=\"Del\" android:isRepeatable=\"true\"/>"
					+ "<Key android:keyOutputText=\"sch\" android:keyLabel=\"sch\"/></Row></Keyboard>");
		}
		AppPrefs.setStringPref("langs", "de");
		Start.open(InputType.TYPE_CLASS_TEXT, 0);
		assertEquals("de", layout());
		Start.type("\u00fc\u00fc{-5}{~252}");
		// Two letters are typed and one is deleted, then {~252} adds the popup character, and
		// tap(0, 10) adds the "sch" of the output-text key.
		Start.tap(0, 10);
		assertEquals("\u00fc\u00fasch", Start.text());

		// the saved layout's file is gone: the folder's layout is taken
		AppPrefs.setStringPref("kp_path_de", new File(dir, "de_old.xml").getPath());
		Language.reset();
		Start.open(InputType.TYPE_CLASS_TEXT, 0);
		assertEquals("de", layout());
	}
}
