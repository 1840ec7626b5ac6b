/*
 * Scans kbd.all line by line and turns only the header lines into entries of key and name. The
 * filter uses equals, so any object equal to the key string matches.
 */
package com.talrino.text;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * One layout of the kbd.all asset. A layout starts with a header line "[key] name", e.g.
 * "[en_qwerty] QWERTY"; its key is the language code, optionally followed by '_' and a layout name.
 */
public class KeyboardEntry {
	public String key;
	public String value;

	KeyboardEntry(String header) {
		// isHeader guarantees a ']' after position 1, and the constructor does not check it
		// itself. LayoutEntry.parse passes "[]", which gives an empty key and an empty name.
		int end = header.indexOf(']');
		key = header.substring(1, end).trim();
		value = header.substring(end + 1).trim();
	}

	static boolean isHeader(String line) {
		return line.startsWith("[") && line.indexOf(']') > 1;
	}

	/**
	 * Reads every header of the file; with a non-null key only the entries with that key.
	 */
	public static ArrayList<KeyboardEntry> parseAll(BufferedReader reader, Object key) throws IOException {
		ArrayList<KeyboardEntry> result = new ArrayList<KeyboardEntry>();
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (!isHeader(line))
				continue;
			KeyboardEntry entry = new KeyboardEntry(line);
			if (key == null || key.equals(entry.key))
				result.add(entry);
		}
		// Closes the reader that the caller passed in.
		reader.close();
		return result;
	}
}
