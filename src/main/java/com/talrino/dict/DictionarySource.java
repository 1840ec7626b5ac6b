/*
 * Reads word and frequency rows, from either a read-only SQLite file or a content provider, and
 * hands them out one at a time. open or useProvider picks the source, and configure sets the table
 * and columns that buildQuery selects. bindArgs adds the match conditions, runQuery opens a cursor
 * on the first row, and nextEntry walks it. runQuery prefers the database over the provider when
 * both are set. The ready flag is set when a query yields rows and cleared once the cursor is
 * closed or used up.
 */
package com.talrino.dict;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.UserDictionary;
import android.support.v4.app.f;

import com.talrino.JbakKeyboare.KeyboardUtils;
import com.talrino.util.DebugLog;
import com.talrino.util.Pair;
import com.talrino.util.SqlQuery;

import java.io.File;
import java.util.ArrayList;

public abstract class DictionarySource extends SuggestionSource
{
	
	/** user dictionary */
	public static final Uri USER_DICT_URI = UserDictionary.Words.CONTENT_URI;////"content://user_dictionary/words"	
	
	protected String wordColumn,freqColumn;
	
	/**
	 * Only names starting with prefix plus '-' count, so "en" matches "en-v1.0.dbvocab" but not
	 * "eng-v1.0.dbvocab". Only a strictly higher version replaces the current pick, so on a tie
	 * the file listed first wins. Returns null when nothing matches.
	 */
	public final static File findLatestDb(String prefix,String path)
	{
		prefix += '-';
		File latest = null;
		float latestVersion = 0;
		File files[] = KeyboardUtils.listFilesWithSuffix(new File(path),
				new String[]{
				".dbvocab"});
		if (files != null)
			for (File file : files)
				if (file.getName().startsWith(prefix))
				{
					if (latest == null)
					{
						latest = file;
						latestVersion = parseVersion(file.getName());
						continue;
					}
					float version = parseVersion(file.getName());
					if (version > latestVersion)
					{
						
						latest = file; latestVersion = version;
					}
				}
		return latest;
	}

	/**
	 * Takes the text between the last "-v" and the 8-character ".dbvocab" suffix, so
	 * "words-v2.1.dbvocab" gives 2.1. A name without "-v", with another suffix, or with text that
	 * is not a number makes parseFloat throw, and the result is 0.
	 */
	private static Float parseVersion(String name)
	{
		try{
			String suffix = ".dbvocab";
			int verpadlen = 8;
			String dbv = "-v";
			String ver = null;
			if (!name.isEmpty()
				&& name.endsWith(suffix))
			{
				int v = name.lastIndexOf(dbv);				
				if (v >= 0)
				{
					String str = name.substring(v+dbv.length());
					ver = str.substring(0,str.length()-verpadlen);
				}
			}
			return Float.parseFloat(ver);
		}
		catch(Throwable t){}
		return Float.valueOf(0);
	}

	public final DictionarySource configure(String table,String word,String freq)
	{
		this.table = table;
		wordColumn = word;
		freqColumn = freq;
		columns = new String[]{wordColumn,freqColumn};
		return this;
	}

	/**
	 * Tries the paths in order and opens the first file that exists. The database is kept only
	 * when f.a accepts it for the table. The result is hasSource(), so an open failure, which is
	 * logged, gives false because close() has already run.
	 */
	public final boolean open(String table,String ... paths)
	{
		close();
		try {
			int i = 0;
			File db = null;
			while (i<paths.length)
			{
			   db = new File(paths[i]);
			   if (db.exists()) break;
			   db = null;
			   i++;
		   	}
		   	if (db == null) return false;
		   	SQLiteDatabase sql = SQLiteDatabase.openDatabase(db.getAbsolutePath(),
					null,SQLiteDatabase.OPEN_READONLY);
		   	// On success, columns are always "word" and "freq", whatever was configured before.
		   	if (f.a(sql, table))
			{
			   	database = sql;
			   	provider = null;
			   	configure(table,"word","freq");
			   	setReady(true);
		   	}
		   else close();
		}
		catch(Throwable e)
		{
			DebugLog.logError("DbWords", e);
		}

		return hasSource();
	}
	
	public final boolean hasSource()
	{
		return database != null || provider != null;
	}

	private void close()
    {
        try {
            if (cursor != null && !cursor.isClosed()) 
                cursor.close();
            if (database != null)
			{
                if (database.isOpen()) 
					database.close();
                database = null;
            }
			if (provider != null)
			{
				provider = null;
			}
         }
		catch (Throwable e){DebugLog.logError(DictConstants.TAG, e);}
    }
	
	public final DictionarySource useProvider(ContentResolver cr,Uri uri)
	{
		database = null;
		provider = new Pair(uri,cr);
		return this;
	}

	
	private String table;
	private String[] columns;
	private SQLiteDatabase database;
	private Cursor cursor;
	private Pair current = new Pair();
	private Pair provider;
	
	/**
	 * Returns the row under the cursor and then advances. After the last row it closes the cursor
	 * and clears ready, and the next call returns null: two rows give row1, row2, null. The same
	 * Pair object is refilled on each call.
	 */
	protected final Pair nextEntry()
	{
		if (cursor != null)
		{
			if (cursor.isClosed())
			{
				cursor = null;
				return null;
			}
			else
			{
				current.set(cursor.getString(0), Integer.valueOf(cursor.getInt(1)));// word->frequency
				if (!cursor.moveToNext()) 
					closeCursor();
			}
		}
		else return null;
		return current;
	}
	/** Close the cursor and mark the source as not ready */
	public final void closeCursor()
	{
		if (cursor != null && !cursor.isClosed()) cursor.close();
		setReady(false);
	}
	
	/** Apply query args */
	public static boolean bindArgs(SqlQuery query,String  col,Object value,boolean useLike)
	{
		boolean test = true;
		if (value instanceof String)
		{
			if (useLike) query.glob(col,(String)value);
			else query.match(col,(String)value);
		}
		else if (value instanceof ArrayList)
		{
			ArrayList<Object> alternatives = (ArrayList<Object>) value;
			if (alternatives.size() > 0)
			{
				int count = alternatives.size();
				for (int i=0;i<count;i++)
				{
					// join the alternatives
					if (i > 0) query.or();
					if (!bindArgs(query, col, alternatives.get(i), useLike))
						return false;
				}
			}
			else test = false;
		}
		else test = false;
		return test;
	}

	public static boolean isAvailable(Context c)
	{
		boolean ret = false;
		// The user dictionary counts as available only when the probe returns a cursor; that
		// cursor is closed at once.
		Cursor cursor = new SqlQuery().probe(
				c.getContentResolver(), USER_DICT_URI);
		if (cursor != null)
		{
			ret = true;
			cursor.close();
			cursor = null;
		}
		return ret;
	}

	/** @return a new query selecting the configured columns of the table */
	protected final SqlQuery buildQuery()
	{
		return new SqlQuery(table).setColumns(columns);
	}

	public final void runQuery(SqlQuery query)
	{
		long start = System.currentTimeMillis();
		// Closing first clears ready, so a null query or an empty result leaves the source not
		// ready.
		closeCursor();
		if (query == null) return;
		if (database != null)
			cursor = query.queryDatabase(database);
		else if (provider != null)
			cursor = query.queryProvider((ContentResolver)provider.key,(Uri)provider.value);
		else cursor = null;
		// moveToFirst puts the cursor on the first row that nextEntry reads; without rows the
		// cursor is closed.
		boolean hasRows = cursor != null && cursor.moveToFirst();
		if (hasRows)
		{
			setReady(true);
		}
		else
		{
			closeCursor();
		}
		DebugLog.log(DictConstants.TAG, "SELECT time:" + (System.currentTimeMillis()-start)
				+ " size:" + ((cursor != null && !cursor.isClosed()) ? cursor.getCount() : 0)
			+ " query:" + query.toString());
	}
}
