/*
 * Finds dictionary words that start with the typed word, by frequency, highest first, and gives
 * each a score. setInput stores the word and runs the prefix query. nextSuggestion drains the
 * cursor; if it runs dry after fewer than three words, it queries once more with patterns that
 * allow one replaced or inserted letter. The returned Suggestion objects come from FloatPool.
 */
package com.talrino.dict;

import android.content.Context;
import android.support.v4.app.f;

import com.talrino.util.FloatPool;
import com.talrino.util.Pair;
import com.talrino.util.SqlQuery;

import java.io.File;
import java.util.ArrayList;

public class PrefixDictSource
extends DictionarySource
{
	private String currentWord;
	private int queryCount = 0;
	private boolean retryAllowed = true;
	
	public PrefixDictSource()
	{
		setFlags(true,Integer.valueOf(2));
	}

	public final Suggestion nextSuggestion()
	{
		while (true)
		{
			Pair entry = nextEntry();//word/frequency
			if (entry == null)//candidates exhausted
			{
				closeCursor();
				// queryCount below 3 means the prefix query returned fewer than three words, so
				// the looser query is worth a try.
				if (retryAllowed && queryCount < 3)
				{
					retryAllowed = false;//once only
					queryWord();//and start a fresh cursor with the looser patterns
					continue;
				}
				break;
			}
			queryCount++;
			// When f.b holds, the score is 1 for an entry the same length as the typed word and 2
			// otherwise. When it does not hold, the score is f.a's result.
			return FloatPool.obtain(Suggestion.class).update((String)entry.value,((Integer)entry.key).intValue(),
					f.b((String)entry.value, currentWord) 
					? (((String)entry.value).length() == currentWord.length() ? 1 : 2)
							: f.a(currentWord, (String)entry.value)
					);
		}
		setReady(false);
		return null;
	}

	@Override
	public boolean loadDictionary(String table, String path, Context c)
	{
		File file = findLatestDb(table, path);
		return file != null && open("words", file.getPath());
	}

	/** 
	 * @param key the typed word
	 */
	public final boolean setInput(Object key)
	{
		// Other input types keep the previous word and cursor. The result reports only whether a
		// source is open, not whether any rows matched.
		if (key instanceof String)
		{
			currentWord = (String) key;
			retryAllowed = true;
			queryCount = 0;
			queryWord();
		}
		return hasSource();
	}
	
	/** Wildcard patterns that allow one replaced or one inserted letter */
	private static ArrayList loosePatterns(String word)
	       {
	               // For "cat" this gives "c?t*" and "c?at*" at k=1, then "ca*" at the last
	               // position. A word of one letter or fewer gives an empty list.
	               ArrayList ret=new ArrayList();
	               for (int k = 1; k < word.length();k++)
	               {
	                       if (k==word.length()-1)
	                               ret.add(word.substring(0,k)+"*");
	                       else
	                       {
	                               ret.add(word.substring(0,k)+"?"+word.substring(k+1,word.length())+"*");
	                               ret.add(word.substring(0,k)+"?"+word.substring(k,word.length())+"*");
	                       }
	               }
	               return ret;
	}
	
	/** Builds and runs the query for the current word: the plain prefix
	* first, the looser patterns on retry.
	*/
	private void queryWord()
	{
		SqlQuery query = buildQuery().where();
		bindArgs(query, wordColumn,
				retryAllowed ? currentWord+"*" : loosePatterns(currentWord), true);
		query.orderBy(freqColumn).desc();
		runQuery(query);
	}
}
