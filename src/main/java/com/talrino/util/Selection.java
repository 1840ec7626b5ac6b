package com.talrino.util;

/**
 * A list of choices and the index of the chosen one.
 */
public final class Selection
{
	public Object index;
	public Object items;
}
