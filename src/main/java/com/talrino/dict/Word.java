/*
 * A serializable word with a frequency count that starts at zero.
 */
package com.talrino.dict;

import java.io.Serializable;

public class Word
implements Serializable
{
	public String word;
	public int frequency = 0;
}
