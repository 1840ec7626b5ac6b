package com.talrino.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

/**
 * <b>Wrapper</b> holds a single {@link #key} object and provides helpers
 * for conversions, arrays and an id counter.
 * <br> {@link Pair} <b>extends</b> this class with a value.
 * */
public class Wrapper<K> {
	public K key;
	static {
		// Creating a FieldRef looks up a field by reflection; any failure is logged, not thrown.
		new FieldRef();
	}
	public Wrapper() {	}
	public Wrapper(K key) {
		this.key = key;
	}
	/** Default implementation. */
	public static Object valueOf(Wrapper wrapper){
		return valueOf(wrapper,null);
	}
	/** Converts (unwraps) a Wrapper to a key object.
	 * @param wrapper optional value to convert
	 * @param defaultIfNull when wrapper or its key is null returns this value */
	public static Object valueOf(Wrapper wrapper, Object defaultIfNull){
		// A null wrapper and a null key both yield defaultIfNull.
		return wrapper == null|| wrapper.key == null ? defaultIfNull : wrapper.key;
	}
	/** Get key if it is an instance of the given type
	 * @param type the class of instance
	 * @return key if key instanceof type instance */
	public final <T> Object getAs(Class<T> type) {
		// A null key always gives null.
		return type.isInstance(key) ? key : null;
	}
	/** Creates an instance by reflection, returns null if it fails
	 * @param type the class of object to create
	 */
	public static <T> T newInstanceOf(Class<T> type) {
		T instance = null;
		try {
			// Any failure, including a missing no-arg constructor, prints the stack trace and
			// returns null.
			instance = type.newInstance();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return instance;
	}
	/** Number of wrapped objects: 0 or 1. */
	public int size() {
		return key==null ? 0 : 1;
	}
	public static Float toFloat(Object value) {
		return (Float)convertValue(value, Float.class);
	}
	/** Returns obj if it is an instance of t, converts it when t is a Number type, else null.
	 */
	public static Object convertTo(Object obj, Class<?> t) {
		// Null stays null. A value of a non-Number target type that is not already an instance
		// becomes null.
		if (obj == null) {
			obj = null;
		} else if (!t.isInstance(obj)) {
			if (Number.class.isAssignableFrom(t)) {
				obj = convertValue(obj, t);
			} else
			obj=null;
		}
		return obj;
	}
	/** Creates ArrayList<Object> from array of object items */
	public static ArrayList listOf(Object... items){
		ArrayList list=new ArrayList();
		Collections.addAll(list,items);
		return list;
	}
	/** Adds all items to the list, creates a new list when it is null. */
	public final static ArrayList addAllTo(ArrayList result, Object... obj){
		if (result == null)
			result = listOf(obj);
		else
			Collections.addAll(result, obj);
		return result;
	}
	/**
	 * Finds the last index of obj in array,
	 * returns -1 when not found
	 */
	public static int indexOf( Object[] array , Object obj){
		// Searches from the end, so the last match wins. A null array or null obj gives -1, so
		// null entries are never matched.
		if(array !=null && obj != null)
		for (int i = array.length-1; i>=0;i--) {
		if(obj==array[i] || obj.equals(array[i])) return i;
		}
		return -1;
	}
	/** Converts a Number value to another Number. <br/>
	 * Throws ClassCastException if the value can't be converted to class t*/
	private static Object convertValue(Object obj, Class<?> t) {
		Object result = obj;
		if (obj != null) {
			if (!t.isInstance(obj)) {
				do {
					if (obj instanceof Number) {
						Number number = (Number) obj;
						// Conversion narrows like a Java cast: 3.9 to Integer gives 3, and 300 to
						// Byte gives 44.
						if (t == Integer.class) result = number.intValue();
						else if (t == Float.class) result = number.floatValue();
						else if (t == Long.class) result = number.longValue();
						else if (t == Double.class) result = number.doubleValue();
						else if (t == Byte.class) result = number.byteValue();
						else if (t == Short.class) result = number.shortValue();
						else result = obj;
						if (result != null)  break;
					} else if(obj.getClass().isPrimitive()) {
						obj=((Double)obj).doubleValue();
						continue;
					}
					try {
						// Non-numbers of another type throw ClassCastException with a descriptive
						// message.
						result = t.cast(obj);
					} catch (Throwable e) {
						throw new ClassCastException("Can't convert " +
								DebugLog.identityString(obj)+" to "+
								DebugLog.simpleName(t));
					}
					break;
				} while (true);
			}
		} else result = null;
		return result;
	}

	public static Integer toInteger(Object value) {
		return (Integer)convertValue(value, Integer.class);
	}



    /** Reset next generated id byte to 1 plus the start. Returns the next counter  */
    public static final byte resetCounter(int start){
        // Returns the low byte of start + 1: a start of 255 gives 256, which returns 0.
        idCounter =  start+1;
        return (byte) idCounter;
    }
    /** Increase and get next generated id byte.  */
	public static final byte nextByte(){
		// Shares the sequence with nextId. Values above 127 wrap, so 128 becomes -128.
		return (byte) nextId();
	}
    /** Change base value of id generator. Returns the new increased id.  */
    public static final int setCounter(int minValue){
        // Returns minValue + 1; the next nextId then gives minValue + 2.
        return idCounter =  minValue+1;
    }
    /** Increase and get next generated id.  */
	public static final int nextId() {
		return ++idCounter;
	}

	@Override
	public int hashCode() {
		// Identity hash, as in Object.
		return super.hashCode();
	}

	/** Returns the referent when key is a WeakReference or a ValueHolder,
	 * otherwise key itself if keepPlain is true, else null. */
	public final Object getReferent(boolean keepPlain) {
		// A cleared WeakReference yields null. A plain key is returned only when keepPlain is
		// true.
		Object value = this.key;
		if (value instanceof WeakReference) {
			value = ((WeakReference) value).get();
		} else if (value instanceof ValueHolder) {
			value = ((ValueHolder) value).getValue();
		} else if (!keepPlain) {
			value = null;
		}
		return value;
	}
    /**
     * Starts at 1, so the first nextId returns 2.
     */
    private static int idCounter = 1;
}
