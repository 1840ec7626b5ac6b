package com.talrino.dict;

/** Match item */
public class Suggestion 
extends Word
{
	public Suggestion()
	{
		
	}
	
	public Suggestion(String word,int freq,int weight)
	{
		this.word = word;frequency = freq;score = weight;
	}
	
	/** Match weight */
	public int score = 5;
	public int type = 0;
	/** Bit 8: the list is for the bar's editing actions */
	public int flags;
	/** User-dictionary priority picked in the word menu */
	public int userPriority;
	
	/**
	 * Callers reuse objects from FloatPool through this, so every field must be overwritten here.
	 */
	public final Suggestion update(String word,int freq,int weight)
	{
		this.word = word;
		frequency = freq;
		score = weight;
		return this;
	}

	@Override
	public String toString()
	{
		return new StringBuffer(91)
		.append(word)
		.append('-')
		.append(frequency)
		.append('-')
		.append(score)
		.append(']')
		.toString();
	}
}
