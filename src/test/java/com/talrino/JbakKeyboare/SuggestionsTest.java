/*
 * Tests the candidate bar's word suggestions against two small English dictionaries written into
 * the suggestion engine's folder: a .dic word list and a .dbvocab SQLite table of words and
 * frequencies. The tests type prefixes through Start, compare the bar's words with an expected
 * order, pick words by clicking them, and use the word menu opened by a long press. Start.service
 * is set to null before open so that a new service is built.
 */
package com.talrino.JbakKeyboare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.talrino.dict.SuggestionEngine;
import com.talrino.dict.SuggestionList;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SuggestionsTest
{
	/** A small English .dic and .dbvocab in the dictionaries folder */
	public static void makeDictionaries() throws Exception
	{
		File folder = SuggestionEngine.getFolder();
		folder.mkdirs();
		FileWriter dic = new FileWriter(new File(folder, "en_v1.dic"));
		dic.write("that 300\nthe 900\nthis 420\n");
		dic.close();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(folder, "en-v1.dbvocab"), null);
		db.execSQL("CREATE TABLE words(word TEXT, freq INTEGER)");
		String[] words = { "hello", "help", "they", "then", "those", "hold", "halo", "the" };
		for (int i = 0; i < words.length; i++)
			db.execSQL("INSERT INTO words VALUES(?,?)", new Object[] { words[i], 500 - i * 50 });
		db.close();
	}

	/** The shown view whose text, or whose item's label, is text */
	static View find(View v, String text)
	{
		if (v.getVisibility() != View.VISIBLE)
			return null;
		// TextViews match by their text; other views match through the label of their KeyItem tag.
		if (v instanceof TextView ? text.equals(((TextView) v).getText().toString())
				: v.getTag() instanceof KeyItem && text.equals(((KeyItem) v.getTag()).label))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View t = find(((ViewGroup) v).getChildAt(i), text);
			if (t != null)
				return t;
		}
		return null;
	}

	static void click(String text)
	{
		find(Start.inputView, text).performClick();
		// 100 ms lets the work posted by the click finish before the text is checked.
		Start.idle(100);
	}

	@Test
	public void typingOffersWordsPickingLearnsThem() throws Exception
	{
		makeDictionaries();
		Start.service = null;
		Start.open(EditorInfo.TYPE_CLASS_TEXT, 0);
		// Read from the newly opened field, so emptyBar is whatever the bar shows with nothing
		// typed.
		List<String> emptyBar = Start.candidates();
		// state -101 without suggestions shows the empty bar too
		((JbCandView) Start.inputView.findViewById(R.id.jb_candView)).setCandidates(new SuggestionList(), -101);
		assertEquals(emptyBar, Start.candidates());
		Start.type("th");
		// Highest frequency first: the 900, this 420, they 400, then 350, then that and those at
		// 300, with the typed th last. The word "the" appears once even though both files hold it.
		assertEquals(Arrays.asList("the", "this", "they", "then", "that", "those", "th"), Start.candidates());
		click("the");
		assertEquals("the ", Start.text());
		Start.type("thx");
		// thx is in neither dictionary, yet the th words are still offered, with the typed thx
		// last.
		assertEquals(Arrays.asList("the", "this", "they", "then", "that", "those", "thx"), Start.candidates());
		click("thx");
		Start.type("qqq");
		assertEquals("the thx qqq", Start.text());
		// After qqq, which nothing matches, the bar is back to the state read at the start.
		assertEquals(emptyBar, Start.candidates());

		Start.service = null;
		Start.open(EditorInfo.TYPE_CLASS_TEXT, 0);
		Start.type("th");
		// Picking the typed thx is what taught it: after a new service, thx appears among the th
		// words, ahead of the typed th.
		assertEquals(Arrays.asList("the", "this", "they", "then", "that", "those", "thx", "th"), Start.candidates());
		find(Start.inputView, "the").performLongClick();
		Start.idle(100);
		for (String form : new String[] { "the", "The" })
			assertTrue(form, find(KbdPopupMenu.activeMenu.rootView, form) != null);
		click("THE");
		click("THE");
		assertEquals("THE ", Start.text());

		// Completions from the app replace the suggestions. Picking one reaches the EditText's
		// onCommitCompletion in Start, which sets the whole field to that text.
		Start.service.onDisplayCompletions(new CompletionInfo[] { new CompletionInfo(1, 0, "Paris"), new CompletionInfo(2, 1, "Rome") });
		assertEquals(Arrays.asList("Paris", "Rome"), Start.candidates());
		click("Rome");
		assertEquals("Rome", Start.text());
	}

	@Test
	public void pickAfterDeletingKeepsTheNextWord() throws Exception
	{
		makeDictionaries();
		Start.service = null;
		Start.open(EditorInfo.TYPE_CLASS_TEXT, 0);
		Start.type("thxx world");
		// the user puts the cursor after "thxx" and deletes "xx", then before "xx" and deletes it forward
		Start.edit.setSelection(4);
		Start.type("{-5}{-5}");
		click("the");
		// Trace: "thxx world" with the cursor at 4, two deletes give "th world" with the cursor at
		// 2. Picking the adds its own space before the space that was already there.
		assertEquals("the  world", Start.text());
		Start.type("thxx");
		// In "the thxx  world", offset 6 sits between th and xx.
		Start.edit.setSelection(6);
		Start.type("{-25}{-325}{-325}{-2}");
		click("the");
		assertEquals("the the  world", Start.text());
		// a new line in the middle of a multi-line field's text, then a word typed and picked there
		Start.service = null;
		Start.open(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE, 0);
		Start.type("hello world");
		Start.edit.setSelection(5);
		// Code 10 puts a new line at offset 5, after hello, and th is typed on the new line.
		Start.type("{10}th");
		click("the");
		assertEquals("hello\nthe  world", Start.text());
	}

	/** Picks the word menu's entry for word, as a long press on it in the bar offers it. */
	private static void mark(String word, int entry)
	{
		find(Start.inputView, word).performLongClick();
		Start.idle(100);
		// The entry is found by its string's text in the open menu's view tree.
		find(KbdPopupMenu.activeMenu.rootView, App.getStr(entry)).performClick();
		Start.idle(100);
	}

	@Test
	public void theUserVocabularyDecidesFrequencyAndLeavesOutNonWords() throws Exception
	{
		makeDictionaries();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(SuggestionEngine.getFolder(), "en-v1.dbvocab").getPath(), null, 0);
		// them 320 lands between then 350 and that 300, thus 100 after those, and thank 10 last,
		// just before the typed th.
		db.execSQL("INSERT INTO words VALUES('thank', 10), ('them', 320), ('thus', 100)");
		db.close();
		Start.service = null;
		Start.open(EditorInfo.TYPE_CLASS_TEXT, 0);
		Start.type("th");
		assertEquals(Arrays.asList("the", "this", "they", "then", "them", "that", "those", "thus", "thank", "th"), Start.candidates());
		mark("them", R.string.word_none);
		// word_none removes them from the list, and word_more_freq lifts thank above thus,
		// although its stored 10 was lower.
		mark("thank", R.string.word_more_freq);
		for (int restart = 0; restart < 2; restart++) {
			// The first pass keeps the running service and the second builds a new one, so both
			// marks must hold in the live service and after it is rebuilt.
			Start.service = restart == 0 ? Start.service : null;
			Start.open(EditorInfo.TYPE_CLASS_TEXT, 0);
			Start.type("th");
			assertEquals(Arrays.asList("the", "this", "they", "then", "that", "those", "thank", "thus", "th"), Start.candidates());
		}
	}
}
