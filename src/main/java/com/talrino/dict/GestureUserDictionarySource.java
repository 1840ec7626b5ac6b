/*
 * Gesture lookup against the system user dictionary. Loading fails when the provider cannot be
 * probed; otherwise it queries the table's word and frequency columns.
 */
package com.talrino.dict;

import android.content.Context;

public final class GestureUserDictionarySource
extends GestureDictSource
{
	public GestureUserDictionarySource()
	{
	    super();
	    setFlags(true,Integer.valueOf(1),Integer.valueOf(4));
	}
	
	@Override
	public final boolean loadDictionary(String table, String path, Context c)
	{
		if (!DictionarySource.isAvailable(c))
		{
			return false;
		}
		useProvider(c.getContentResolver(),USER_DICT_URI);
		configure(table,"word","frequency");
		return true;
	}
}
