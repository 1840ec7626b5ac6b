/*
 * A KeyItem list whose varargs constructor and addAllNonNull skip nulls; addNonNull reports
 * whether it added.
 */
package com.talrino.JbakKeyboare;

import java.util.ArrayList;

public final class ObjectList extends ArrayList<KeyItem>{
	public ObjectList()
	{
		
	}
	public ObjectList(KeyItem ... items)
	{
		addAllNonNull(items);
	}
	public final boolean addNonNull(KeyItem k)
	{
		if(k==null)
			return false;
		add(k);
		return true;
	}
	public  final  ObjectList addAllNonNull(KeyItem ... items)
	{
		for (KeyItem o:items)
		  addNonNull(o);
		return this;
	}
}
