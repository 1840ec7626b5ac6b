/*
 * Gathers word suggestions by reopening the language's sources whenever the language or the
 * dictionary folder changes. It reads up to 500 rows from each source in order and keeps the first
 * entry seen for each word. The list is capped at 20 and ordered by ORDER. Spell-checker words
 * come separately through spellCheck, which shares state with lookup only through the spellChecker
 * field set by the latest load.
 */
package com.talrino.dict;

import android.content.Context;

import com.talrino.JbakKeyboare.BackgroundTask;
import com.talrino.JbakKeyboare.KeyboardUtils;
import com.talrino.JbakKeyboare.ResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * Asks the suggestion sources of a language (flag 2 for typing, 4 for gestures) and merges their
 * words into one SuggestionList: best score first, then the most frequent. Picked words are learnt
 * in the user vocabulary, which is itself a typing source while it is a local database. The user
 * vocabulary is asked first, so its frequency of a word counts, and its words of frequency 0 are
 * left out. The system spell checker waits for its words, so it is not among the sources that
 * lookup asks: spellCheck asks it on a worker thread.
 */
public final class SuggestionEngine
{
	private static final int LIMIT = 20;
	/** Rows read from one source for one lookup */
	private static final int MAX_ROWS = 500;
	/**
	 * Lower score sorts first, then higher frequency, then the word alphabetically. For example,
	 * (score 0, frequency 5) comes before (score 0, frequency 2), which comes before (score 1,
	 * frequency 9).
	 */
	private static final Comparator ORDER = new Comparator() {
		@Override
		public int compare(Object a, Object b) {
			Suggestion x = (Suggestion) a, y = (Suggestion) b;
			if (x.score != y.score)
				return x.score - y.score;
			return x.frequency != y.frequency ? y.frequency - x.frequency : x.word.compareTo(y.word);
		}
	};
	private final ArrayList<SuggestionSource> sources = new ArrayList<SuggestionSource>();
	private UserDictionaryStore store;
	private SpellCheckerSuggester spellChecker;
	/** The word the last spellCheck call asked for; an older lookup not yet begun is skipped */
	private volatile String spellWord;
	private String loaded;

	/** The folder the .dic and .dbvocab files are found in */
	public static File getFolder()
	{
		return new File(KeyboardUtils.getKeyboardDirectory(), "dict");
	}

	/** Opens the sources of lang, again when the folder's files have changed */
	private void load(Context c, String lang)
	{
		File folder = getFolder();
		// The key joins the language, the folder path and the folder's modification time, so a new
		// language or a change to the folder's entries reopens every source.
		if ((lang + folder + folder.lastModified()).equals(loaded))
			return;
		loaded = lang + folder + folder.lastModified();
		sources.clear();
		SuggestionSource[] all = { new UserDictionarySource(), new DictionaryLookup(), new PrefixDictSource(),
				new GestureDictSource(), new GestureUserDictionarySource(), new PrefixDictSource() };
		// The first five candidates are kept, in this order, when their loadDictionary succeeds;
		// the last one is used only below.
		for (int i = 0; i < all.length - 1; i++)
			if (all[i].loadDictionary(lang, folder.getPath(), c))
				sources.add(all[i]);
		SpellCheckerSuggester checker = new SpellCheckerSuggester();
		spellChecker = checker.loadDictionary(lang, folder.getPath(), c) ? checker : null;
		String path = c.getDatabasePath(UserDictionaryStore.databaseName).getPath();
		store = new UserDictionaryStore(c);
		// The last candidate is opened on the user vocabulary database and put at index 0, so read
		// sees it first. This happens only when the store opens, takes the locale and its ready
		// flag is false.
		if (store.open(path) && store.setLocale(lang) && !store.ready.booleanValue()
				&& ((DictionarySource) all[all.length - 1]).open(lang, path))
			sources.add(0, all[all.length - 1]);
	}

	/** The words for input: the typed word (flag 2) or a GestureTracker (flag 4) */
	public SuggestionList lookup(Context c, String lang, int flag, Object input)
	{
		load(c, lang);
		SuggestionList list = newList();
		for (SuggestionSource source : sources)
			read(source, flag, input, list);
		// Words of frequency 0 are dropped only after all sources were read, so a zero from an
		// earlier source still keeps the same word out of later ones.
		return list.removeZeroFrequency();
	}

	/**
	 * Asks the spell checker of the last lookup for word on a worker thread and gives its words to
	 * done, as done.value, on the main thread.
	 */
	public void spellCheck(final String word, final ResultCallback done)
	{
		// The checker is captured now, so a reload during the lookup does not change which checker
		// the worker uses.
		final SpellCheckerSuggester checker = spellChecker;
		if (checker == null)
			return;
		// Recording the word before starting lets an older task that has not yet reached the
		// synchronized read see that it is stale.
		spellWord = word;
		new BackgroundTask(done) {
			@Override
			public void doWork() {
				done.value = spellCheck(checker, word);
			}
		}.start();
	}

	/** One lookup at a time reads the spell checker */
	private synchronized SuggestionList spellCheck(SpellCheckerSuggester checker, String word)
	{
		SuggestionList list = newList();
		// A word that is no longer the latest gets an empty list instead of being checked.
		if (word.equals(spellWord))
			read(checker, 2, word, list);
		return list.removeZeroFrequency();
	}

	private static SuggestionList newList()
	{
		SuggestionList list = new SuggestionList().setComparator(ORDER);
		list.limit = LIMIT;
		return list;
	}

	/** Adds the words that source has for input to list, unless list has them */
	private static void read(SuggestionSource source, int flag, Object input, SuggestionList list)
	{
		if (source.isSet(flag) && source.setInput(input))
			for (int n = 0; n < MAX_ROWS; n++) {
				Suggestion s = source.nextSuggestion();
				// A word already in the list is skipped, so the earlier source keeps its entry. A
				// null row ends the reading only when the source is not ready; otherwise the loop
				// runs on to MAX_ROWS calls.
				if (s != null && list.find(s.word) == null)
					list.add(s);
				else if (s == null && !source.isReady())
					break;
			}
	}

	/** Keeps the picked word in the user vocabulary of lang */
	public void learn(Context c, String lang, Suggestion s)
	{
		load(c, lang);
		if (store.setLocale(lang))
			store.addWord(new Suggestion(s.word, Math.max(1, s.frequency), s.score));
	}
}
