/*
 * Mutable pair of ints whose fields are open to the package.
 */
package com.talrino.JbakKeyboare;

/**
 * An integer tuple.
 */
public final class IntPair {
	int first;
	int second;

	public IntPair(int first, int second) {
		this.first = first;
		this.second = second;
	}
}
