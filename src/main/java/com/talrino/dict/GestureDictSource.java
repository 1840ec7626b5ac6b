package com.talrino.dict;

import android.content.Context;
import android.support.v4.app.f;

import com.talrino.gestureInput.GestureTracker;
import com.talrino.util.DebugLog;
import com.talrino.util.FloatPool;
import com.talrino.util.Pair;
import com.talrino.util.SqlQuery;
import com.talrino.util.TextBuilder;

import java.io.File;
import java.util.ArrayList;

public class GestureDictSource
extends DictionarySource
{
	private GestureTracker gesture;
	private int queryCount = 0;
	private boolean retryAllowed = true;
	private ArrayList seenWords = new ArrayList();
	private ArrayList letters;
	
	public GestureDictSource()
	{
		setBits(4);
	}

	/** Builds the query for the gesture letters: all letters in order on the
	* first pass, a looser pattern on retry.
	* @return the query, or null if no pattern could be bound
	*/
	private SqlQuery buildLetterQuery()
	{
		int i = 0;
		SqlQuery query = buildQuery().where();
		Object arg;
		if (retryAllowed)
		{
			TextBuilder words = TextBuilder.create().noSpaces();
			int size = letters.size();
			for (Object o : letters)
			{
				String s = (String) o;
				if (s.length() > 1)
					words.appendWrapped('[', s, ']');
				else
					words.append((CharSequence) s);
				if (i < size - 1)
					words.appendChar('*');
				i++;
			}
			arg = words.build();
		}
		else
		{
			ArrayList list = new ArrayList();
			int size = letters.size();
			// On retry, three letters give "first*last". Two letters leave the list empty, so
			// bindArgs fails and null is returned.
			if (size == 3)
			{
				list.add(((String)letters.get(0))+"*"+((String)letters.get(2)));
			}
			else if (size != 2)
			{
				TextBuilder words = FloatPool.obtain(TextBuilder.class)
						.clear();
				words.appendSpaced((CharSequence) letters.get(0),false);
				// Each step brackets letters k and k+1 together; the first and last letters stay
				// fixed.
				for (int k = 1;k<size-2;k++)
				{
					words.appendChar('*').appendChar('[')
						.appendSpaced((CharSequence)letters.get(k),false)
						.appendSpaced((CharSequence)letters.get(k+1),false)
						.appendChar(']');
				}
				words.appendChar('*')
				.appendSpaced((CharSequence)letters.get(letters.size()-1),false);
				list.add(words.toString());
				FloatPool.recycle(TextBuilder.class,words);
			}
			arg = list;
		}
		if (!bindArgs(query, wordColumn,arg,true))
			return null;
		// restrict is applied only to the looser retry query.
		if (!retryAllowed) query.restrict();
		query.orderBy(freqColumn).desc();
		return query;
	}
	
	public final Suggestion nextSuggestion()
	{
		Pair entry = nextEntry();//word->frequency
		if (entry == null)//candidates exhausted
		{
			if (retryAllowed && queryCount < 3)
			{
				retryAllowed = false;//once only
				// buildLetterQuery() may return null; runQuery then just closes the cursor and the
				// source stays not ready.
				runQuery(buildLetterQuery());//and start a fresh cursor with the looser pattern
			}
			return null;
		}
		queryCount++;
		// On the retry pass a word already returned in the first pass yields null instead of a
		// duplicate.
		if (!retryAllowed)//look for duplicates
		{
			for (Object s : seenWords)
				if (((String)s).equals(entry.value))
					return null;
		}
		else seenWords.add((String)entry.value);// keep track
		String word = (String) entry.value;
		// Penalties below are added to this base: 3 on the first pass, 5 on retry.
		int score = retryAllowed ? 3 : 5;
		GestureTracker tracker = gesture;
		if (word.length() > tracker.size())
		{
			// A word with more letters than the gesture has keys gets the fixed score 104.
			score = 104;
		}
		else
		{
			DebugLog.log(DictConstants.TAG, word);
			// letters of other keys passed since the last matched key
			String skipped = "";
			int pos = 0;
			for (int k = 0; k < tracker.size(); k++)
			{
				Pair key = tracker.getEntry(k);
				String label = ((String) key.value).toLowerCase();
				// Only keys marked 100 are matched against the word; other keys add their first
				// label letter to skipped.
				if (((Byte) key.key).byteValue() == 100)
				{
					// lowest position from pos on that matches a letter of this key
					int found = -1;
					// found ends as the lowest index at or after pos where any letter of this key
					// matches by f.a.
					for (int c = label.length() - 1; c >= 0; c--)
					{
						char ch = label.charAt(c);
						int idx = -1;
						if (word != null)
						{
							for (int w = pos; w < word.length(); w++)
							{
								if (f.a(ch, word.charAt(w)))
								{
									idx = w;
									break;
								}
							}
						}
						if (idx >= 0 && (found < 0 || idx < found))
							found = idx;
					}
					if (found < 0)
					{
						// A marked key matching no remaining letter adds 3.
						score += 3;
					}
					else
					{
						String between = word.substring(pos, found);
						int missing = 0;
						if (between != null && between.length() != 0)
						{
							// Each letter before the match that is not among the skipped keys'
							// letters adds 1.
							for (int w = 0; w < between.length(); w++)
								if (skipped.indexOf(between.charAt(w)) < 0)
									missing++;
						}
						score += missing;
						// Moves past the match and any following letters on the same key, so a
						// doubled letter uses one key.
						for (pos = found + 1; pos < word.length()
								&& label.indexOf(Character.toLowerCase(word.charAt(pos))) >= 0; pos++) {}
						skipped = "";
					}
				}
				else skipped = skipped + label.charAt(0);
			}
			// Letters left after the last match add one each; for a word of length 5 and pos 2
			// that adds 2.
			if (pos < word.length() - 1)
				score += word.length() - 1 - pos;
		}
		return FloatPool.obtain(Suggestion.class).update((String)entry.value,
				((Integer)entry.key).intValue(),score
				);
	}

	@Override
	public boolean loadDictionary(String table, String path,Context c)
	{
		File file = DictionarySource.findLatestDb(table, path);
		return file != null
		&& open("words", file.getPath());
	}

	/** 
	 * @param key the gesture to look up
	 */
	public final boolean setInput(Object key)
	{
		// Per-gesture state is reset so duplicate checks and the retry limit start fresh.
		seenWords.clear();
		queryCount = 0;
		retryAllowed = true;
		if (hasSource() && key instanceof GestureTracker)
		{
			gesture = (GestureTracker) key;
			ArrayList list = new ArrayList();
			for (Pair p : (Iterable<Pair>) gesture)
				if (((Byte) p.key).byteValue() == 100)
					list.add(p.value);
			letters = list;
			runQuery(buildLetterQuery());
			// If the first pass yields no rows, the looser pass runs at once.
			if (!isReady())//retry with the looser pattern
			{
				retryAllowed = false;
				runQuery(buildLetterQuery());
			}
			return isReady();
		}
		return false;
	}
}
