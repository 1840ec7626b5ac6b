/*
 * A plain holder whose package fields DictionaryIndex.search fills in; a start of -1 asks search
 * to fill it.
 */
package com.talrino.dict;

/** What DictionaryIndex looks for: the query's first two letters, and the byte range found for them. */
final class SearchTarget
{
	char first, second;
	/** Byte offsets in the .dic file: the first line of the range and the end of the range */
	int start, end;
}
