/*
 * An append-only list. items returns the live list itself, so callers see later additions and can
 * change it.
 */
package com.talrino.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the objects handed out, so they can be found again later.
 */
public final class Lock
{
	private final ArrayList<Object> items = new ArrayList<>();

	public final void add(Object item) { items.add(item); }

	public final List items() { return items; }
}
