/*
 * Holds a value through a WeakReference kept in the inherited key field. getValue returns null
 * before any value is set and once the referent is collected. readValue also accepts a null
 * holder.
 */
package com.talrino.util;

import java.lang.ref.WeakReference;

public class WeakValue extends Wrapper implements ValueHolder
{
	public WeakValue() {
	}
	public WeakValue(Object value) {
		setValue(value);
	}
	public static Object readValue(WeakValue ob) {
		return ob!=null?ob.getValue():null;
	}
	public final WeakValue setValue(Object      value) {
		// Replaces the reference on every call, so setValue(null) makes getValue return null.
		key = new WeakReference<>(value);
		return this;
	}
	public final Object getValue() {
		return key==null?null:((WeakReference)key).get();
	}

}
