/*
 * A cursor over one held value whose element count comes from the subclass's sizeOf. A null value
 * counts as empty.
 */
package com.talrino.util;

public abstract class ValueCursor<T, E> extends Cursor<E>
{
	protected T value;

	public ValueCursor(T value) { this.value = value; }

	public abstract int sizeOf(T value);

	public ValueCursor() {}

	public final T getValue() { return value; }

	/**
	 * Replacing the value rewinds to before the first element, so earlier positions do not carry
	 * over to the new contents.
	 */
	public final ValueCursor<T, E> setValue(T value) { this.value = value; return (ValueCursor<T, E>) rewind(); }

	/**
	 * Reading goes through get at the current position, so subclasses only need get and sizeOf.
	 */
	@Override public final E current() { return get(position()); }

	@Override public String toString()
	{
		return TextBuilder.ofText(super.toString())
				.appendText(DebugLog.valueToString(value))
				.toString();
	}

	@Override public final int size()
	{
		if(value == null) return 0;
		return sizeOf(value);
	}
}
