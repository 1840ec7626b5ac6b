/*
 * Accepts a file when its name ends with any given suffix; with no suffixes it accepts nothing.
 */
package com.talrino.JbakKeyboare;

import java.io.File;
import java.io.FilenameFilter;

final class SuffixFilter implements FilenameFilter
{
	private String[] suffixes;
	SuffixFilter(String ... suffixes)
	{
		this.suffixes = suffixes;
	}
	@Override
	public final boolean accept(File dir, String name)
	{
		for (String ss:suffixes)
		{
			if(name.endsWith(ss))
				return true;			
		}
		return false;
	}
};
