package com.talrino.dict;

import android.content.Context;

import com.talrino.util.FlagSet;

import java.nio.Buffer;
import java.nio.CharBuffer;

public abstract class SuggestionSource
extends FlagSet
{	
	/** Default suggestion weight */
	public static int DEFAULT_WEIGHT = 1;
	/** Return next suggestion or null */
	public abstract Suggestion nextSuggestion();
	/** load dictionary */
	public abstract boolean loadDictionary(String locale,String path,
		Context c);
	/** Apply a source for the parameter. Returning false means that
	 * the source cannot produce results any further
	 * @param input Type of value depends on the source
	 */
	public abstract boolean setInput(Object input);
    
    /** Returns true if the source can return suggestions */
	public final boolean isReady()
	{
		return ready;
	}
	
	public final void setReady(boolean ready)
	{
		this.ready = ready;
	}
	
    /**
     * Returns the position just past the first space (single) or the last space, or -1 if there is
     * none. The buffer's position is restored before returning.
     */
    final static int indexOfSpace(CharBuffer buf,boolean single)
	{
	    int res = -1;
		int pos = buf.position();//keep current position
	    final int max = buf.length();
	    while (buf.position() < max)
	    {
	        char c = buf.get();
	        if(c != ' ')continue;
	        res = buf.position();
			if (single)
				break;
	    }
		((Buffer) buf).position(pos);
		return res;
	}
	/**
	 * A new source starts ready.
	 */
	private boolean ready = true;
}
