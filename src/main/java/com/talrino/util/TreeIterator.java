/*
 * Walks nodes where Iterator nodes are opened as child levels, handing out one node per nextNode
 * call. The root, a stack of levels (a PropertyList of node-to-iterator entries) and the flags
 * live in the inherited map under keys drawn in the static block. F_TERMINATE marks the end and is
 * what TreeWalkIterator.hasNext checks. By default each non-empty Iterator node is entered, and
 * finished levels are popped to resume the parent. With F_SHALLOW, pending iterators are queued
 * with an index and taken from the front. getPath is a separate static lookup through nested
 * containers.
 */
package com.talrino.util;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TreeIterator extends CopyableFlagMap
{
	/**
	 * Keys come in order from a counter reset to 1. The static block's unused nextByte calls use
	 * up values too, so listKey depends on this exact sequence.
	 */
	private static final byte valueKey=Wrapper.resetCounter(1);
	private static final byte sizeKey=Wrapper.nextByte();
	static final int F_TERMINATE=4096;
	private static final int F_SHALLOW=16384;
	final static int F_ILIST=8192;
	private static final byte listKey;
	static {
		Wrapper.nextByte();
		listKey=Wrapper.nextByte();
		Wrapper.nextByte();
	}
	Iterator iterator;
	private int index=0;
	private Object current;
	public TreeIterator(Object root) {
		enableFlag(F_ILIST);
		putValue(sizeKey, F_ILIST);
		putValue(listKey,new PropertyList());
		if(root!=null){
			current=root;
			putValue(valueKey, root);
		}
	}
	public Iterator asIterator(Object o){
		Iterator result=null;
		// Only Iterator nodes are opened. Anything else returns null and is treated as a leaf.
		if(o instanceof Iterator){
			result=((Iterator) o);
		}
		return result;
	}
	private PropertyList getList() {
		return (PropertyList) getOr(listKey, null);
	}
	public final Object nextNode(){
		// Returns the node that was current before the call, then advances. The first call returns
		// the root, and a root that isn't an Iterator yields exactly one node before F_TERMINATE
		// is set.
		Object res=current;
		PropertyList list=getList();
		if(isFlagSet(F_SHALLOW)){
			openIterator(true);
			if(isExhausted()){
				if(list.size()>0){
					Pair entry=list.removeAt(0);
					this.iterator=(Iterator) entry.key;
					index=((Integer)((Pair)entry.value).key);
				}
			}
		}else{
			// index records the current depth, the size of the level stack, before a new level is
			// opened.
			index=getList().size();
			openIterator(true);
			if(isExhausted()){
			// drop finished levels until a parent iterator with remaining items is found
			do{
				boolean resumed;
				iterator=null;
				PropertyList levels=getList();
				if(isFlagSet(F_TERMINATE)){
					resumed=false;
				}else{
					// The top entry is the exhausted level itself, so it is removed. The Iterator
					// read from the new top entry is then resumed.
					Pair removed= (levels.size()>0?levels.removeAt(levels.size()-1):null);
					if(removed!=null){
						Wrapper parent=levels.size()>0?levels.getEntry(levels.size()-1):null;
						Iterator parentIterator=(Iterator) (parent==null?null:parent.key);
						if(parentIterator!=null){
							this.iterator = parentIterator;
							resumed = true;
						}else{
							resumed=false;
						}
					}else{
						resumed=false;
					}
				}
				if(!resumed){
					setFlagValue(F_TERMINATE,true);
				}
				// The loop keeps popping only while a resumed parent is also exhausted.
				if(!resumed || iterator.hasNext()){
					break;
				}
			}while(true);
			
		}
		}
		// At the end, current is left as it is and F_TERMINATE makes hasNext false.
		if(isExhausted()){
			setFlagValue(F_TERMINATE,true);
		}else{
			this.current=iterator.next();
		}
		return res;
	}
	private boolean isExhausted() {
		return iterator==null || !iterator.hasNext();
	}
	private Iterator openIterator( boolean openSub) {
		Iterator res=null;
		Iterator iterator=asIterator(current);
		if(iterator!=null && iterator.hasNext()){
			res=iterator;
			Object slot=current;
			if(isFlagSet(F_SHALLOW)){
				// In shallow mode, the queued slot pairs the node with the next index.
				slot=new Pair(slot, 1+index);
			}else{
				this.iterator=res;
			}
			if(openSub){
				getList().put(slot, res);
			}
		}
		return res;
	}
	public final Iterable iterable() {
		if(!isFlagSet(F_ILIST)){
			iterator=openIterator(false);
			if(iterator!=null){
				if(!isFlagSet(F_SHALLOW)){
					getList().addEntry(current, iterator);
				}
				current=iterator.next();
			}else{
				setFlagValue(F_TERMINATE,true);
			}
		}
		return new TreeIterable(this);
	}
	public static Object getPath(Object root, Object def, Object... keys) {
		Object o=root;
		for(int i=0;i<keys.length;i++){
			Object key =keys[i];
			// Each key goes down one level. PropertyList uses getOr, List and array use an Integer
			// index, and Map uses get. A null key or any other container gives def. For {a:[5]},
			// getPath(map, "x", "a", 0) returns 5. An index out of range throws, and a null root
			// with keys throws at getClass().
			o=key==null?null:o instanceof PropertyList ? ((PropertyList)o).getOr(key,null):
			o instanceof List && key instanceof Integer ? ((List)o).get((int)key) : 
			o instanceof Map ? ((Map)o).get(key):
			o.getClass().isArray() && key instanceof Integer ? ((Object[])o)[(int)key]:
			null;
			if(o==null){
				break;
			}
		}
		return o==null?def:o;
	}
}
