/*
 * Sets the type name "O_" and the stat prefix "FLAG_" for a FlagMap.
 */
package com.talrino.util;

final class FlagNames extends FlagMap
{

	@Override
	public final String getTypeName()
	{
		return "O_";
	}
	@Override
	public final String getStatPrefix()
	{
		return "FLAG_";
	}
	
}
