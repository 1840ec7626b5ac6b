/*
 * One-method contract: getValue returns the held object.
 */
package com.talrino.util;

/**
 * An object that holds another one. Wrapper.getReferent unwraps it.
 */
public interface ValueHolder
{
	Object getValue();
}
