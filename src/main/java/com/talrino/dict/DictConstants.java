/*
 * Holds the log tag that the dictionary classes of this package share.
 */
package com.talrino.dict;

final class DictConstants
{
	/** Log tag of the dictionaries */
	static final String TAG = "Dict";
}
