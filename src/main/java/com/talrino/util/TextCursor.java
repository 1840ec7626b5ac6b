/*
 * A cursor over characters: get reads from the sequence given to the superclass, while the size
 * comes from the separately stored value.
 */
package com.talrino.util;

final class TextCursor extends ValueCursor<CharSequence, Character>
{
	private CharSequence value;

	TextCursor(CharSequence instance, CharSequence value) { super(instance); this.value = value; }

	/**
	 * The argument is ignored; the length always comes from the value passed as the constructor's
	 * second argument.
	 */
	@Override public final int sizeOf(CharSequence chars) { return value.length(); }

	@Override public final Character get(int index) { return getValue().charAt(index); }
}
