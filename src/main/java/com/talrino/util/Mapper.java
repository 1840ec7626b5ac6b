/*
 * Turns one value into another. Wrapper cursors use it to transform elements, and sorted lists use
 * it to derive sort keys.
 */
package com.talrino.util;

public interface Mapper <I, O>
{
	O map(I value);
}
