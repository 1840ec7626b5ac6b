/*
 * Writes a small word list as the English dictionary file and checks DictionaryLookup's prefix
 * searches against it. It also checks that changing the file leads to new results on the next
 * load. Each load reads from SuggestionEngine's folder. words() pulls suggestions until the lookup
 * stops being ready.
 */
package com.talrino.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DictionaryIndexTest
{
	private final File folder = SuggestionEngine.getFolder();

	private void write(String text) throws Exception
	{
		// Creates the folder if it is missing, then overwrites "en_v2.dic" with the given text.
		folder.mkdirs();
		FileWriter dic = new FileWriter(new File(folder, "en_v2.dic"));
		dic.write(text);
		dic.close();
	}

	private static List<String> words(DictionaryLookup lookup, String query)
	{
		List<String> words = new ArrayList<String>();
		// A false result from setInput means the prefix has no words, and the list stays empty.
		if (lookup.setInput(query))
			while (lookup.isReady()) {
				Suggestion s = lookup.nextSuggestion();
				if (s != null)
					words.add(s.word);
			}
		return words;
	}

	private DictionaryLookup load()
	{
		DictionaryLookup lookup = new DictionaryLookup();
		lookup.loadDictionary("en", folder.getPath(), RuntimeEnvironment.getApplication());
		return lookup;
	}

	@Test
	public void indexIsBuiltRebuiltAndSearchedToItsEnd() throws Exception
	{
		// One word and its number per line. Results come in file order, so "ba" gives banana then
		// band, and "qu" matches nothing.
		write("apple 5\nbanana 3\nband 2\nzebra 7\nzoo 9\n");
		DictionaryLookup lookup = load();
		assertEquals(Arrays.asList("banana", "band"), words(lookup, "ba"));
		assertEquals(Arrays.asList("zoo"), words(lookup, "zo"));
		assertEquals(Arrays.asList("zebra", "zoo"), words(load(), "z"));
		assertFalse(lookup.setInput("qu"));

		write("apple 5\nbanana 3\nzebra 7\nzoo 9\nzulu 1\n");
		// Moves the rewritten file's time 5 s ahead of the first load, so even two writes in the
		// same second differ. Finding "zulu" shows the new text was used.
		new File(folder, "en_v2.dic").setLastModified(System.currentTimeMillis() + 5000);
		assertEquals(Arrays.asList("zulu"), words(load(), "zu"));
	}
}
