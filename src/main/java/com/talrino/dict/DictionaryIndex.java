/*
 * Builds, checks and maps the index that narrows a dictionary search to the lines sharing a
 * query's first two letters. checkStatus decides from the header whether build must run first, and
 * open maps the index read-only. search reads the byte range once the buffer's position has been
 * put on a matching entry's offset. The header ties the index to one .dic length and modification
 * time, so any change to the .dic makes it stale.
 */
package com.talrino.dict;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * The index of a .dic file, kept beside it as "<dic>.index": an 18-byte header (the .dic's length
 * and time as two longs, the format version as a short), then one 8-byte entry for each first
 * two letters of the words, in file order: the two letters in lower case (the second 0 for a
 * one-letter word) and the byte offset of the first line that begins with them.
 */
final class DictionaryIndex
{
	static final int HEADER = 18;
	private static final short VERSION = 1;
	ByteBuffer buffer;

	/** @return 0 when the .dic is missing, -1 when the index must be (re)built, 1 when it is valid */
	final int checkStatus(String indexPath, String dicPath)
	{
		File dic = new File(dicPath);
		File index = new File(indexPath);
		if (!dic.isFile())
			return 0;
		// A file shorter than the header cannot hold the length, time and version, so it is
		// rebuilt rather than read.
		if (!index.isFile() || index.length() < HEADER)
			return -1;
		try {
			RandomAccessFile in = new RandomAccessFile(index, "r");
			long length = in.readLong();
			long modified = in.readLong();
			short version = in.readShort();
			in.close();
			// Any read failure also reports -1, so the caller rebuilds instead of using a broken
			// index.
			return length == dic.length() && modified == dic.lastModified() && version == VERSION ? 1 : -1;
		} catch (Throwable e) {
			return -1;
		}
	}

	/** Writes the index of the .dic beside it */
	final boolean build(String dicPath)
	{
		File dic = new File(dicPath);
		try {
			InputStream in = new BufferedInputStream(new FileInputStream(dic));
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(dicPath + ".index")));
			out.writeLong(dic.length());
			out.writeLong(dic.lastModified());
			out.writeShort(VERSION);
			byte[] line = new byte[256];
			int length = 0, offset = 0, lineStart = 0;
			char lastFirst = 0, lastSecond = 0;
			// offset counts every byte read, including carriage returns and bytes past the 256
			// kept for a line, so lineStart stays the true byte offset of each line in the .dic.
			for (int b = in.read(); ; b = in.read())
			{
				if (b >= 0 && b != '\n')
				{
					if (length < line.length && b != '\r')
						line[length++] = (byte) b;
					offset++;
					continue;
				}
				// Only the kept bytes are decoded, and the word is the text before the first
				// space, trimmed and lower-cased. Example: lines "apple 5", "apricot 3" and
				// "banana" give the entries ('a','p',0) and ('b','a',18), since both a-words begin
				// with "ap" and "banana" starts 8 + 10 bytes in.
				String word = new String(line, 0, length, "UTF-8").trim().toLowerCase();
				int space = word.indexOf(' ');
				if (space >= 0)
					word = word.substring(0, space);
				if (word.length() > 0)
				{
					char first = word.charAt(0);
					char second = word.length() > 1 ? word.charAt(1) : 0;
					// An entry is written only when the two letters change, so each offset points
					// at the start of a run; a blank line writes nothing.
					if (first != lastFirst || second != lastSecond)
					{
						out.writeChar(first);
						out.writeChar(second);
						out.writeInt(lineStart);
						lastFirst = first;
						lastSecond = second;
					}
				}
				// The last line is handled before the loop ends, even without a trailing newline.
				if (b < 0)
					break;
				offset++;
				lineStart = offset;
				length = 0;
			}
			in.close();
			out.close();
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	final void open(String indexPath)
	{
		try {
			RandomAccessFile file = new RandomAccessFile(indexPath, "r");
			// The mapping stays usable after the file is closed, and its position starts at 0, on
			// the header.
			buffer = file.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
			file.close();
		} catch (Throwable e) {
			buffer = null;
		}
	}

	/**
	 * The buffer's position is at the offset of the matching entry. Sets the target's start
	 * unless already set, and its end to the next entry's offset or the end of the .dic.
	 */
	final void search(SearchTarget target)
	{
		int position = buffer.position();
		// A start that is already set is kept, so only the end moves.
		if (target.start == -1)
			target.start = buffer.getInt(position);
		// The next entry's offset lies 8 bytes further on, and position + 12 <= capacity checks
		// that such an entry exists. After the last entry, the header's first long, the .dic
		// length, ends the range.
		target.end = position + 12 <= buffer.capacity() ? buffer.getInt(position + 8) : (int) buffer.getLong(0);
	}
}
