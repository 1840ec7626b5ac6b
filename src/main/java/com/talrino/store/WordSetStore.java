/*
 * Keeps one cached store per index key and serves the index as a list source. itemCount and
 * createItem build SetItem objects from index entries and record them in a Lock. updateSet
 * rewrites an index entry and the set's items, then points the recorded SetItems that share that
 * key at the new set, so items built earlier see the edit. Index changes stay in memory until
 * save() writes them and notifies listeners.
 */
package com.talrino.store;

import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.talrino.JbakKeyboare.AppPrefs;
import com.talrino.items.Item;
import com.talrino.items.ItemsHolder;
import com.talrino.items.SetItem;
import com.talrino.items.SetSource;
import com.talrino.util.DebugLog;
import com.talrino.util.Lock;
import com.talrino.util.MessageListener;
import com.talrino.util.PropertyList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Index of word sets, kept as a JSON array of {key, titles, count} under indexKey. Each set's
 * items live under the set's own key. One cached instance per store key.
 */
public final class WordSetStore extends JsonStore implements SetSource
{
	/**
	 * Created on the first getInstance call and shared by all index keys.
	 */
	private static PropertyList cache;
	/**
	 * Single-entry cache for getSet and findSet, cleared when that set is removed.
	 */
	private WordSet lastSet;
	/**
	 * When true, size() reports 0. Because indexOfKey loops only up to size(), no key is found,
	 * and updateSet then returns false.
	 */
	public static boolean disabled = false;
	/** Decorated drawers keep only the size of a stored font */
	public static boolean decoratedFontSizeOnly;
	private String indexKey;
	private Lock lock = new Lock();
	private WordSetStore(String key)
	{
		this.indexKey = key;
		reload();
	}
	
	public static WordSetStore getInstance(String key)
	{
		if(cache == null) cache = new PropertyList();
		WordSetStore store = (WordSetStore) cache.getOr(key, null);
		if(store==null)
		{
			store = new WordSetStore(key);
			cache.put(key, store);
		}
		return store;
	}
	
	public final void reload()
	{
		// An empty or malformed stored value keeps the current array, falling back to an empty one
		// on the first load.
		String json = AppPrefs.getOrOpenPrefs().getString(indexKey, "");
		if(!TextUtils.isEmpty(json)) try
		{
			sets = new JSONArray(json);
		}catch(Throwable t)
		{
			DebugLog.logError(t);
		}
		if(sets == null) sets = new JSONArray();
	}
	
	private JSONArray sets;
	public final WordSet createSet(String titles)
	{
		String key = "user_set_"+System.currentTimeMillis();
		WordSet set = new WordSet(key,titles,0,new ItemsHolder());
		// The new entry has no count field, which getField and getSet read as 0. The index itself
		// is persisted only by a later save().
		JSONObject json = fromPairs(new PropertyList("key",key,"titles",titles));
		sets.put(json);
		AppPrefs.setStringPref(key, set.toString());
		return set;
	}
	@Override
	public final void save()
	{
		AppPrefs.setString(indexKey, sets.toString());
		MessageListener.registry.post(1124,300);
	}
	
	private int indexOfSet(WordSet set)
	{
		return set.key == null ? -1 : indexOfKey(set.key);
	}
	
	private JSONObject jsonOf(WordSet set)
	{
		try
		{
			int index = indexOfSet(set);
			if(index >=0) return sets.getJSONObject(index);
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	public final boolean updateSet(WordSet set)
	{
		try
		{
			JSONObject json = jsonOf(set);
			if(json != null)
			{
				set.toJson();
				String key = set.key;
				json.put("key", key);
				json.put("titles", set.titles);
				json.put("count", set.getCount());
				AppPrefs.setStringPref(key, set.toString());
				// Every SetItem handed out by createItem whose set has this key is pointed at the
				// passed set.
				for(SetItem item:(List<SetItem>)lock.items())
				{
					if(key.equals(item.getSet().key)) item.setSet(set);
				}
				save();
				return true;
			}
		}catch(Throwable t)
		{
			DebugLog.logError(t);
		}
		return false;
	}
	
	@Override
	public final String getKey()
	{
		return indexKey;
	}
	
	public final boolean removeSet(WordSet set)
	{
		try
		{
			if(lastSet == set) lastSet = null;
			final Editor e = AppPrefs.getOrOpenPrefs().edit();
			// The set's stored items are removed even if the set is missing from the index.
			e.remove(set.key).commit();
			int index = indexOfSet(set);
			if(index >=0) sets.remove(index);
			save();
			return true;
		}catch(Throwable t)
		{
			t.printStackTrace();
		}
		return false;
	}
	
	public final int size()
	{
		return disabled?0:sets.length();
	}
	
	private String getField(int index,String name)
	{
		String s;
		try
		{
			JSONObject json = sets.getJSONObject(index);
			// A missing count reads as "0". Any other missing field, or a bad index, gives an
			// empty string.
			s = "count".equals(name)?String.valueOf(json.optInt("count")):json.getString(name);
		}catch(Throwable t)
		{
			s = "";
			DebugLog.logError(t);
		}
		return s;
	}
	
	public final String getTitle(int position)
	{
		return getField(position,"titles");
	}
	
	public final String getKeyAt(int position)
	{
		return getField(position,"key");
	}
	
	public final int indexOfKey(String key)
	{
		try
		{
			for(int i=0;i<size();i++)
			{
				if(sets.getJSONObject(i).getString("key").equals(key)) return i;
			}
		}catch(Throwable t)
		{
			DebugLog.logError(t);
		}
		return -1;
	}
	
	public final boolean containsKey(String key)
	{
		return indexOfKey(key)>=0;
	}
	public final WordSet getSet(int position)
	{
		try
		{
			JSONObject json = sets.getJSONObject(position);
			String key = json.getString("key");
			// Repeated requests for the same key return the cached object, so edits made to it are
			// seen by later callers.
			if(lastSet != null && lastSet.key.equals(key)) return lastSet;
			return lastSet = new WordSet(key,json.getString("titles"),json.optInt("count",0),null);
		}catch(Throwable t)
		{
			DebugLog.logError(t);
			return null;
		}
	}
	public final WordSet findSet(String key)
	{
		if(lastSet != null && lastSet.key.equals(key)) return lastSet;
		int index = -1;
		if(key != null) index = indexOfKey(key);
		// A null or unknown key gives index -1, which getSet turns into null after logging the
		// JSON error.
		return getSet(index);
	}

	@Override
	public final int itemCount() 
	{
		return size();
	}

	@Override
	public final Item createItem(int position) 
	{
		SetItem item = new SetItem(getSet(position));
		lock.add(item);
		return item;
	}
}
