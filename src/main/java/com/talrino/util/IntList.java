/*
 * An ArrayList<Integer> with a varargs factory; of() with no arguments gives an empty list.
 */
package com.talrino.util;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A list of Integer values, such as colors.
 */
public final class IntList extends ArrayList<Integer>
{
	public static IntList of(Integer... values)
	{
		IntList list = new IntList();
		Collections.addAll(list, values);
		return list;
	}
}
