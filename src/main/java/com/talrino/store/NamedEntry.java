/*
 * Holds a label under "label" and a code under "c", and WordSet.getLabel shows the label.
 */
package com.talrino.store;

import org.json.JSONObject;

public final class NamedEntry extends JsonStore 
{
	
	public NamedEntry(String code,String label)
	{
		super();
		put("label", label);
		put("c", code);
	}
	
	public NamedEntry(JSONObject json)
	{
		super(json);
	}

}
