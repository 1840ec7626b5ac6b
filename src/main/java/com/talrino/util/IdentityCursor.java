/*
 * A wrapper cursor that passes each wrapped element through unchanged, so subclasses only change
 * the order or choice of elements.
 */
package com.talrino.util;

public class IdentityCursor <E> extends WrapperCursor<E, E>
{
	@Override public final E map(E value) { return value; }
}
