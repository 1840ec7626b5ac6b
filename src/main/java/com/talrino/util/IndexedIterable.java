/*
 * Adds positional list operations to any source that can supply a ListIterator. Each call walks a
 * fresh iterator from the start. size, get, removeAt and add share one private walk, so each call
 * costs time in proportion to the position reached. Subclasses supply only listIterator.
 */
package com.talrino.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

public abstract class IndexedIterable  implements Iterable
{
	public final int size() {
		// Position -1 never matches, so the walk runs to the end and returns the count.
		return (Integer) seek(listIterator(), -1, false);
	}
	@Override
	public Iterator iterator() {
		return listIterator(); }

	public abstract ListIterator listIterator();
	public final ArrayList toList() {
		ArrayList res= new ArrayList();
		for(Object obj:this){
			res.add(obj);
		}
		return res;
	}
	/**
	 * Returns the index when returnValue is false and the element when it is true. On a miss it
	 * returns the count or null. The iterator is left just past the matched element, and removeAt
	 * relies on that.
	 */
	private static Object seek(ListIterator iterator,int pos,boolean returnValue) {
		Object val=null;
		int i=0;
		while(iterator.hasNext()) {
			val = iterator.next();
			if(i==pos){
				return !returnValue?i:val;
			}
			i++;
		}
		return !returnValue?i:null;
	}

	public final Object get(int pos) {
		return seek(listIterator(), pos, true);
	}
	public final int indexOf(Object what, boolean caselessComparison) {
		ListIterator i=listIterator();
		int idx = 0;
		while(i.hasNext()) {
			Object obj = i.next();
			// Tries identity first, then equals. With caselessComparison it also compares String
			// elements ignoring case against what.toString().
			boolean isEqual = idx>=0 && (what == obj ||
					(what != null && 
					 (what.equals(obj) || 
					  (caselessComparison && obj instanceof String && ((String) obj).equalsIgnoreCase(what.toString()))
					 )
					)
				);
			if(isEqual) {
				return idx;
			}
			idx++;
		}
		return   -1;
	}
	/**
	 * from and to are inclusive indexes, and a negative to means no upper limit. For [a,b,c],
	 * join(",", 1, -1) gives "b,c".
	 */
	public final String join(String delim, int from, int to) {
		StringBuffer result = new StringBuffer();
		int idx = -1;
		for(Object obj:this) {
			++idx;
			if(to >= 0 && idx > to) break;
			if(idx >= from) {
				if(result.length() > 0) {
					result.append(delim);
				}
				result.append(obj == null ? "null" : obj.toString());
			}
		}
		return result.toString();
	}

	public final Object removeAt(int pos) {
		ListIterator lit = listIterator();
		Object object = seek(lit, pos, true);
		// A null return means nothing was removed. A missing position and a null element at that
		// position both leave the source unchanged.
		if(object != null)  {
			lit.remove();
		}
		return object;
	}



	public final IndexedIterable add(Object object) {
		ListIterator iterator = listIterator();
		// Walking to the end makes the ListIterator's add append after the last element.
		seek(iterator, -1,false);
		iterator.add(object);
		return this;
	}

}
