/*
 * Keeps free objects in one static map of lists keyed by class, shared by every instance; an
 * instance only stores a type for create. Float arrays live in the list keyed by float[].class.
 */
package com.talrino.util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reusable objects kept per class, and float arrays handed out by minimum length. An empty pool
 * makes a new object. Up to 32 objects are kept per class.
 */
public class FloatPool
{
	private static final HashMap<Class, ArrayList<Object>> pools = new HashMap<>();
	private final Class type;

	public FloatPool(Class type) { this.type = type; }

	/** Makes a new object of this pool's type. */
	public Object create() { return Wrapper.newInstanceOf(type); }

	private static ArrayList<Object> listOf(Class type)
	{
		ArrayList<Object> list = pools.get(type);
		if (list == null) pools.put(type, list = new ArrayList<>());
		return list;
	}

	public static synchronized <T> T obtain(Class<T> type)
	{
		ArrayList<Object> list = listOf(type);
		// Takes from the end, so the object recycled last is handed out first.
		return list.isEmpty() ? Wrapper.newInstanceOf(type) : type.cast(list.remove(list.size() - 1));
	}

	public static synchronized float[] obtain(int minLength)
	{
		ArrayList<Object> list = listOf(float[].class);
		// The array handed out may be longer than minLength. recycle(null, array) files an array
		// under float[].class, which is the list searched here.
		for (int i = list.size() - 1; i >= 0; i--)
			if (((float[]) list.get(i)).length >= minLength) return (float[]) list.remove(i);
		return new float[minLength];
	}

	/** Returns obj to the pool of type, or of its own class when type is null. */
	public static synchronized void recycle(Object type, Object obj)
	{
		if (obj == null) return;
		ArrayList<Object> list = listOf(type instanceof Class ? (Class) type : obj.getClass());
		// A 33rd object is dropped. Nothing checks for duplicates, so an object recycled twice can
		// be handed out twice.
		if (list.size() < 32) list.add(obj);
	}

	public static void release(Object obj) { recycle(null, obj); }

	/** Takes back every item of a list that is being cleared, and empties it. */
	public void onCleared(java.util.List list)
	{
		for (Object o : list) recycle(null, o);
		list.subList(0, list.size()).clear();
	}

	/** Empties the pool of the given class, or every pool when null. */
	public static synchronized void reset(Object type)
	{
		if (type == null) pools.clear();
		else pools.remove(type instanceof Class ? type : type.getClass());
	}
}
