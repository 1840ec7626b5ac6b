/*
 * One mutable IntList shared by all callers, so a change made by one is seen by all.
 */
package com.talrino.util;

/**
 * Shared lists.
 */
public final class Lists
{
	public static final IntList ints = new IntList();
}
