/*
 * An ordered list of Pair entries kept over a backing Iterable that can be swapped. Each operation
 * checks the store's runtime type (NaturalSortedMap, Cursor, AbstractList, other
 * AbstractCollection, or a plain Iterable) and takes the matching access path. Key lookups scan
 * from the end, so with duplicate keys the newest entry wins. put always appends, while putValue
 * updates an existing entry in place. The typed getters layer Wrapper conversion and defaults over
 * getOr.
 */
package com.talrino.util;

import java.lang.ref.WeakReference;
import java.util.AbstractCollection;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PropertyList implements Iterable
{	
	/**
	 * Package-visible so PropertyValueIterator can iterate the store directly.
	 */
	Iterable entries;
	public String getTypeName() 
	{
		return null;
	}

	public PropertyList(Iterable store)
	{
		this.entries=store;
	}

	public PropertyList()
	{
		this(new ArrayList());
	}
	/**
	 * The varargs after the first pair are read as alternating keys and values.
	 */
	public PropertyList(Object key, Object value, Object... args)
	{
		this();
		put(key, value);
		putAllPairs(args);
	}

	/**
	 * Clears this list first, so the result replaces the old contents rather than merging with
	 * them.
	 */
	public final PropertyList addAll(PropertyList proto)
	{
		clear();
		// For collection stores, proto's Pair objects are added as they are, so both lists share
		// the same entries.
		if(entries instanceof AbstractCollection){
			((AbstractCollection)this.entries).addAll(proto.asList());
		}else if(proto!=null){
			for (Pair pair:(Iterable<Pair>) proto){
				if(pair.value!=null){
					putValue(pair.value, pair.key);
				}
			}
		}
		return PropertyList.this;
	}
	/**
	 * When the store is a list, that list is returned and edits reach the store. Otherwise the
	 * result is a snapshot copy, and edits to it don't reach the store.
	 */
	private List asList()
	{
		List list;
		if(entries instanceof AbstractList){
			list=(List) entries;
		}else{
			list=new ArrayList<>();
			for(Pair pair:(Iterable<Pair>) entries){
				list.add(pair);
			}
		}
		return list;
	}

	public final int size()
	{
		int sz = 0;
		// A store that isn't a collection is counted by iterating it in full.
		if(entries instanceof AbstractCollection){
			sz = ((AbstractCollection)entries).size();
		}else{
			for(Object item : this) {
				++sz;
			}
		}
		return sz; 
	}
	public final Pair getEntry(int pos)
	{
		Pair res=null;
		// A position outside 0..size-1 yields null.
		if(pos >= 0 && pos < size()) {
			if(entries instanceof AbstractList){
				res= (Pair) ((AbstractList) entries).get(pos);
			}else if(entries instanceof Cursor){
				res=(Pair) ((Cursor) entries).get(pos);
			}else{
				int idx=0;
				for(Pair item: (Iterable<Pair>) this){
					if(idx==pos)
					{
						return item;
					}
					idx++;
				}
				return null;
			}
			
				
		}
		
		return res;
		
	}

	// returns the matching entry or its index, searching from the end
	private Object search(Object k, boolean returnPair)
	{
		// Sorted stores handle the lookup themselves. Other stores are scanned from the last index
		// down with getEntry, so on a store that is not a list each step walks from the start
		// again.
		if(!(entries instanceof NaturalSortedMap)){
			for(int i=size()-1;i>=0;i--){
				Pair entry=getEntry(i);
				if(entry.matches(true, k)){
					return returnPair?entry:Integer.valueOf(i);
				}
			}
			return returnPair?null:Integer.valueOf(-1);
		}
		return returnPair?((NaturalSortedMap)entries).lookup((Comparable) k):
		Integer.valueOf(((NaturalSortedMap)entries).find((Comparable) k));
	}
	private int indexOfKey(Object key)
	{
		// Gives -1 when the key is absent.
		return (int) search(key, false);
	}
	public final Pair findEntry(Object key)
	{
		
		return (Pair) search(key, true);
	}
	public final Object get(Object key)
	{
		return getOr(key, null);
	}
	public final Object getAs(Object key, Class klass)
	{
		return Wrapper.convertTo(getOr(key, null), klass);
	}
	public final Integer getInt(Object key, Integer def)
	{
		Number arg = (Number) getAs(key, Number.class);
		// Numbers that aren't Integers are cut down by intValue, so 3.9 becomes 3.
		return arg!=null ? Integer.valueOf(arg instanceof Integer ? ((Integer) arg).intValue() : arg.intValue()) : def;
	}
	public final Integer getInteger(Object key)
	{
		return getInt(key, 0);
	}
	public final String getString(Object key, String def)
	{
		
		return (String) getAsOr(key, String.class, def);
	}
	public final Object getOrCreate(Object key, Class klass)
	{
		Object res=Wrapper.convertTo(getOr(key, null), klass);
		// On a miss, a fresh instance of klass is stored under key through putValue, and that
		// stored value is returned.
		return res==null ? putValue(key, Wrapper.newInstanceOf(klass)).key : res;
	}
	public final Object getAsOr(Object key, Class klass, Object def)
	{
		Object val=getAs(key, klass);
		return val != null ? val : def;
	}
	public final Object getOr(Object key, Object def)
	{
		return Wrapper.valueOf(findEntry(key),def);
	}
	public final Pair removeAt(int pos)
	{
		Pair res=null;
		if(pos >= 0 && pos < size()) {
			if(entries instanceof Cursor){
				// Removes only when the cursor can seek and lands exactly on pos.
				if(((Cursor) entries).seek(pos) && ((Cursor) entries).position()==pos){
					res= (Pair) ((Cursor) entries).removeCurrent();
				}
			}else {
				// For list stores this removes straight from the store. For other collections it
				// removes from a snapshot, so the same Pair is then removed from the store by
				// equality.
				res = (Pair) asList().remove(pos);
				if(!(entries instanceof AbstractList) && entries instanceof AbstractCollection){
					((AbstractCollection)entries).remove(res);
				}
			}
		}
		return res;
	}
	public final Object removeValue(Object arg)
	{
		// An absent key gives index -1, which removeAt rejects, so the result is
		// Wrapper.valueOf(null).
		return Wrapper.valueOf(removeAt(indexOfKey(arg)));
	}

	public final Object getKeyAt(int pos)
	{
		Pair res=getEntry(pos);
		return res==null?null:res.value;
	}
	public final Object getValueAt(int pos)
	{
		Wrapper res=getEntry(pos);
		return res==null?null:res.key;
	}
	public final boolean isEmpty()
	{
		return size()<=0;
	}
	public String getSummary()
	{
		return "";
	}
	public String toString( )
	{
		DebugLog logger = DebugLog.getLogger(getClass(), getTypeName());
		// Output has the form "{size summary entries}". Instances of subclasses get an identity
		// string in front.
		return TextBuilder.create()
			.appendIfNotEmpty(getClass()==PropertyList.class?null:DebugLog.identityString(this))
			.appendChar('{')
			.appendLong(size())
			.appendChar(' ')
			.appendIfNotEmpty(getSummary())
			.appendText(DebugLog.dumpMapEntries(this, logger))
			.appendChar('}')
			.toString();
	}
	public final Object[] toArray()
	{
		Object[] res=null;
		int idx=0;
		for(Pair entry: (Iterable<Pair>) this){
			if(res==null){
				// The array is made on the first entry, so an empty list returns null, not an
				// empty array.
				res=new Object[size()];
			}
			res[idx++]=entry.key;
		}
		return res;
	}
	public PropertyList clear() {
		if(entries instanceof NestedCursor){
			((NestedCursor) entries).clear();
		}
		if(entries instanceof ListCursor){
			((ListCursor) entries).clear();
		}else if(entries instanceof AbstractCollection){
			((AbstractCollection) entries).clear();
		}

		return this;
	}

	/**
	 * Appends even when the key already exists. Later lookups see this newest entry.
	 */
	public PropertyList put(Object key, Object value)
	{
		addEntry(key, value);
		return this;
	}

	protected final Pair addEntry(Object key, Object value)
	{
		Pair entry;
		if(entries instanceof NaturalSortedMap){
			// Sorted stores get false here, while putValue passes true for the same call.
			entry = ((NaturalSortedMap)entries).put((Comparable) key, value,false);
		}else{
			entry=new Pair(key, value);
			// New entries always go at the end, at index size().
			int pos=size();
			if(entries instanceof Cursor){
				((Cursor)entries).insert(entry, pos);
			}else if(!(entries instanceof AbstractList) && entries instanceof AbstractCollection){
				((AbstractCollection)entries).add(entry);
			}else if(pos >= size()){
				asList().add(entry);
			}else{
				asList().add(pos, entry) ;
			}
		}
		return entry;	
	}
	public final PropertyList setEntry(Object key, Object value)
	{
		putValue(key, value);
		return this;
	}
	public Pair putValue(Object key, Object value)
	{
		Pair pair;
		if(entries instanceof NaturalSortedMap){
			pair= ((NaturalSortedMap)entries).put((Comparable) key, value, true);
		}else{
			// Replaces the value of the newest matching entry. It adds a new entry only when the
			// key is absent.
			int idx=indexOfKey(key);
			if(idx<0){
				pair= addEntry(key, value);
			}else{
				Wrapper entry=getEntry(idx);
				entry.key=value;
				pair = (Pair) entry;
			}
			
		}
		return pair;
	}
	public final PropertyList replaceAll(Object... tuples)
	{
		
		clear();
		return putAllPairs(tuples);
	}

	public final PropertyList putAllPairs(Object... tuples)
	{
		// A trailing odd element is ignored: 5 arguments give 2 pairs.
		int ex=tuples.length / 2;
		for(int i=0; i < ex; i++) {
			put(tuples[i << 1], tuples[(i << 1) + 1]);
		}
		return PropertyList.this;
	}

	@Override
	public Iterator iterator()
	{
		
		// Yields the store's Pair entries themselves, not keys or values.
		return entries.iterator();
	}
	public final Object getWeak(Object key)
	{
		// Null when the key is missing or when the referent has been collected.
		WeakReference val = (WeakReference) getAs(key, WeakReference.class);
		return val!=null ? val.get():null;
	}
	
	public final boolean matches(PropertyList other, Object... keys)
	{
		boolean res=false;
		if(other != null) {
			res = true;
			for(int i = 0; i < keys.length; i++) {
				Object k = keys[i];
				Object val = getOr(k, null);
				Object val2 = other.getOr(k, null);
				// A key missing from both lists counts as a match. A null other gives false, and
				// no keys with a non-null other gives true.
				if(val != val2 && (val == null || !val.equals(val2))) {
					res=false;
					break;
				}
			}
		}
		
		return res;
	}
	public final Iterable values()
	{
		// A live view. Each iteration walks the current store and yields each entry's key field.
		return new PropertyValues(this);
	}
	public final Iterable entries()
	{
		return entries;
	}
	
}
