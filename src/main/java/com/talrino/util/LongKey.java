/*
 * A single mutable long compared with Long.compare. In of, masking low stops sign extension, so
 * of(1, -1) gives 0x1ffffffff rather than -1.
 */
package com.talrino.util;

/**
 * A long sort key, compared by value. LongSortedMap reuses instances as lookup probes.
 */
public final class LongKey implements Comparable
{
	public long value;

	/** Packs two ints into one long: high in the upper half, low in the lower half. */
	public static long of(int high, int low) { return ((long) high << 32) | (low & 0xffffffffL); }

	@Override public final int compareTo(Object o) { return Long.compare(value, ((LongKey) o).value); }
}
