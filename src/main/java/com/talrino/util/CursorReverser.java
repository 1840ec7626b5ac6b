/*
 * Each call wraps the given cursor in a new ReverseCursor.
 */
package com.talrino.util;

/**
 * Walks a cursor backward.
 */
public final class CursorReverser
{
	public final Cursor reverse(Cursor cursor) { return new ReverseCursor().setWrapped(cursor); }
}
