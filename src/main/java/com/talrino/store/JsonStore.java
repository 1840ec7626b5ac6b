/*
 * Wraps a JSONObject with lenient reads and writes and optional persistence. Only the (key, text)
 * constructor sets a store key, so save() writes the serialized object into app prefs under that
 * key and does nothing for objects built by the other constructors. Subclasses read and replace
 * the protected json field directly.
 */
package com.talrino.store;

import android.text.TextUtils;

import com.talrino.JbakKeyboare.AppPrefs;
import com.talrino.util.DebugLog;
import com.talrino.util.PropertyList;

import org.json.JSONObject;

public class JsonStore
{
	protected JSONObject json;
	private String storeKey;
	public JsonStore()
	{
		json = new JSONObject();
	}
	public JsonStore(String key,String json)
	{
		storeKey = key;
		this.json = parse(json);
	}
	public JsonStore(JSONObject json)
	{
		storeKey = null;
		this.json = json;
	}
	
	public final String getString(String key)
	{
		// A missing key gives an empty string rather than null.
		return json.optString(key);
	}
	
	public final int getInt(String key)
	{
		// A missing or non-numeric value reads as 0.
		return json.optInt(key);
	}
	public void save()
	{
		if(storeKey != null)
		{
			AppPrefs.setStringPref(storeKey, toString());
		}
	}
	public String getKey()
	{
		return storeKey;
	}
	@Override
	public String toString()
	{
		return json.toString();
	}
	public final JSONObject getJson()
	{
		return json;
	}	
	public final JsonStore put(String key,String value)
	{
		try
		{
			json.put(key, value);
		}catch(Throwable t)
		{
			DebugLog.logError(t);
		}
		return this;
	}
	
	public static JSONObject parse(String s)
	{
		try
		{
			// Null, empty or malformed text all yield a fresh empty object, so callers never
			// receive null.
			return TextUtils.isEmpty(s) ? new JSONObject() : new JSONObject(s);
		}catch(Throwable t)
		{
			DebugLog.logError(t);
		}
		return new JSONObject();
	}
	
	public static JSONObject fromPairs(PropertyList pairs)
	{
		JSONObject json = new JSONObject();
		try
		{
			for(int i=0;i<pairs.size();i++)
			{
				json.put((String)pairs.getKeyAt(i), pairs.getValueAt(i));
			}
		}catch(Throwable t)
		{
			DebugLog.logError(t);
		}
		return json;
	}
}
