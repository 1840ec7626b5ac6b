/*
 * A named list of items stored as {"strings": [...]} in app prefs under the set's key, together
 * with titles and an item count. Items load lazily on the first getStrings call. Until then
 * getCount reports the count passed in, which WordSetStore takes from its index. The text and
 * label accessors handle strings, characters, code-point integers and NamedEntry items.
 */
package com.talrino.store;

import com.talrino.JbakKeyboare.App;
import com.talrino.JbakKeyboare.AppPrefs;
import com.talrino.JbakKeyboare.R;
import com.talrino.items.ItemsHolder;
import com.talrino.items.ListAccess;
import com.talrino.text.Sequence;
import com.talrino.util.DebugLog;
import com.talrino.util.FlagSet;

import java.util.Iterator;

import org.json.JSONObject;

public final class WordSet
{
	String key;
	String titles = "";
	private int count = 0;
	private ItemsHolder strings;
	public WordSet(String key,String titles)
	{
		this.key = key;
		this.titles = titles;
		// This constructor reads the stored items at once.
		getStrings();
	}
	
	public WordSet(String key,String titles,int count,ItemsHolder strings)
	{
		this.key = key;
		this.titles = titles;
		this.count = count;
		this.strings = strings;
	}
	
	public final void setTitles(String titles)
	{
		this.titles = titles;
	}
	
	public final String getKey()
	{
		return key;
	}
	public static WordSet fromSequence(CharSequence s)
	{
		ItemsHolder strings = new ItemsHolder();
		// A Sequence contributes its elements as strings. Any other text contributes one Character
		// per char, so a surrogate pair becomes two items.
		int size = s instanceof Sequence ? ((Sequence)s).size():s.length();
		Object[] arr = new Object[size];
		int i=0;
		if(s instanceof Sequence)
		{
			Iterator it = ((Sequence)s).iterator();
			while(it.hasNext())
			{
				arr[i++] = (String)it.next();
			}
		}else
		{
			for(i=0;i<size;i++) arr[i] = s.charAt(i);
		}
		strings.setItems(arr);
		return new WordSet("", App.getStr(R.string.all),size,strings);
	}
	public final Object getItem(int position)
	{
		return getStrings().get(position);
	}
	
	public final ItemsHolder getStrings()
	{
		if(strings != null) return strings;
		strings = new ItemsHolder(new FlagSet(4));
		try
		{
			JSONObject json = JsonStore.parse(AppPrefs.getString(key));
			strings.loadJson(json.optJSONArray("strings"));
		}catch(Throwable t)
		{
			DebugLog.logError(t);
		}
		return strings;
	}
	
	public final int getCount()
	{
		// Asking for items forces a load, after which the live size replaces the stored count.
		return strings==null?count:getStrings().size();
	}
	
	public final String getItemText(int position)
	{
		Object item = ListAccess.itemAt(getStrings(),position);
		if(!(item instanceof Integer)) return item.toString();
		// Integer items are code points and are converted to their UTF-16 text.
		return String.valueOf(Character.toChars((Integer)item));
	}
	
	public final String getLabel(int position)
	{
		Object item = ListAccess.itemAt(getStrings(),position);
		if(item instanceof NamedEntry)
		{
			return ((NamedEntry)item).getString("label");
		}
		if(item instanceof Integer)
		{
			return android.support.v4.app.f.b((Integer)item);
		}
		if(item instanceof Character)
		{
			return android.support.v4.app.f.b((int)(Character)item);
		}
		if(item instanceof String)
		{
			String s = (String)item;
			// A string holding exactly one code point is labelled like a single code point. Longer
			// strings fall through to toString.
			if(s.codePointCount(0, s.length()) == 1) return android.support.v4.app.f.b(s.codePointAt(0));
		}
		return item.toString();
	}
	final String toJson()
	{
		JSONObject json = new JSONObject();
		// On failure the result is the empty object "{}".
		try{json.putOpt("strings", getStrings().toJsonArray());}catch(Throwable t){}
		return json.toString();
	}
	
	public final String getTitles()
	{
		return titles;
	}

	@Override
	public final String toString() 
	{
		return toJson();
	}
	
	public final void save()
	{
		AppPrefs.setStringPref(key, toJson());
	}
}
