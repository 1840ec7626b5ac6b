/*
 * A Suggestion whose frequency is always 1, with a timestamp that defaults to -1 and an untyped
 * payload.
 */
package com.talrino.dict;

public class ExtendedSuggestion extends Suggestion
{
    public ExtendedSuggestion(){}
    public ExtendedSuggestion(String word,int score)
	{
		// Frequency is fixed at 1.
		super(word,1,score);
	}
	public long timestamp = -1;
	public Object payload;
}
