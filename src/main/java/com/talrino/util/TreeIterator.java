package com.talrino.util;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TreeIterator extends CopyableFlagMap
{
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
		Iterator kv2=null;
		if(o instanceof Iterator){
			kv2=((Iterator) o);
		}
		return kv2;
	}
	private PropertyList getList() {
		return (PropertyList) getOr(listKey, null);
	}
	public final Object nextNode(){
		Object res=current;
		PropertyList list=getList();
		if(isFlagSet(F_SHALLOW)){
			openIterator(true);
			if(isExhausted()){
				if(list.size()>0){
					Pair pox=list.removeAt(0);
					this.iterator=(Iterator) pox.key;
					index=((Integer)((Pair)pox.value).key);
				}
			}
		}else{
			index=getList().size();
			openIterator(true);
			if(isExhausted()){
			// drop finished levels until a parent iterator with remaining items is found
			do{
				boolean isExhausted;
				iterator=null;
				PropertyList list2=getList();
				if(isFlagSet(F_TERMINATE)){
					isExhausted=false;
				}else{
					Pair value= (list2.size()>0?list2.removeAt(list2.size()-1):null);
					if(value!=null){
						Wrapper arg=list2.size()>0?list2.getEntry(list2.size()-1):null;
						Iterator arg2=(Iterator) (arg==null?null:arg.key);
						if(arg2!=null){
							this.iterator = arg2;
							isExhausted = true;
						}else{
							isExhausted=false;
						}
					}else{
						isExhausted=false;
					}
				}
				if(!isExhausted){
					setFlagValue(F_TERMINATE,true);
				}
				if(!isExhausted || iterator.hasNext()){
					break;
				}
			}while(true);
			
		}
		}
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
	public static Object getPath(Object root, Object def, Object... k) {
		Object o=root;
		for(int i=0;i<k.length;i++){
			Object k2 =k[i];
			o=k2==null?null:o instanceof PropertyList ? ((PropertyList)o).getOr(k2,null):
			o instanceof List && k2 instanceof Integer ? ((List)o).get((int)k2) : 
			o instanceof Map ? ((Map)o).get(k2):
			o.getClass().isArray() && k2 instanceof Integer ? ((Object[])o)[(int)k2]:
			null;
			if(o==null){
				break;
			}
		}
		return o==null?def:o;
	}
}
