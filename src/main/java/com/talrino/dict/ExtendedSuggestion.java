package com.talrino.dict;

public class ExtendedSuggestion extends Suggestion
{
    public ExtendedSuggestion(){}
    public ExtendedSuggestion(String w,int s)
	{
		// Frequency is fixed at 1 and s becomes the score.
		super(w,1,s);
	}
	/**
	 * -1 means no timestamp has been set.
	 */
	public long timestamp = -1;
	public Object payload;
}
