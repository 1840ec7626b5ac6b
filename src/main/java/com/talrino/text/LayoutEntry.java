/*
 * Reads kbd.all in two steps. read cuts out the bodies of the layouts with a given key, and parse
 * splits one body into the wrapped key sequence and the fixed rows. parseKey turns each token into
 * a weighted TextElement.
 */
package com.talrino.text;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The body of a kbd.all layout. Lines are keys separated by spaces; a line starting with '!' is a
 * row kept as written, the other lines form one sequence that ConvKeyboard wraps to the keyboard
 * width. A key is a character, a text ("www."), or "{code}", "{code:label}" or
 * "{code:label:width}" for a function key; "{}" stands for "{" and "{32}" is the space bar. Lines
 * starting with '#' are comments.
 */
public final class LayoutEntry extends KeyboardEntry {
	public String source;
	/** The keys of the wrapped lines. */
	public final ArrayList<TextElement> keys = new ArrayList<TextElement>();
	/** The rows kept as written, each key's weight its relative width. */
	public final ArrayList<ArrayList<TextElement>> fixedRows = new ArrayList<ArrayList<TextElement>>();

	private LayoutEntry(String header) {
		super(header);
	}

	/**
	 * Returns the layouts whose key is layout, each with its body as source.
	 */
	public static List read(BufferedReader reader, String layout) throws IOException {
		ArrayList<LayoutEntry> result = new ArrayList<LayoutEntry>();
		LayoutEntry current = null;
		StringBuilder body = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			// Any header ends the current body, so the lines of a non-matching layout are dropped.
			// Comment lines are also dropped, inside matching layouts only, so parse never sees
			// them when fed from read.
			if (isHeader(line.trim())) {
				if (current != null)
					current.source = body.toString();
				current = null;
				LayoutEntry entry = new LayoutEntry(line.trim());
				if (entry.key.equals(layout)) {
					current = entry;
					body.setLength(0);
					result.add(entry);
				}
			} else if (current != null && !line.trim().startsWith("#"))
				body.append(line).append('\n');
		}
		// The last layout has no header after it, so its body is stored here.
		if (current != null)
			current.source = body.toString();
		reader.close();
		return result;
	}

	public static LayoutEntry parse(String source) {
		LayoutEntry entry = new LayoutEntry("[]");
		entry.source = source;
		// Each line is trimmed before the '!' test, so indented fixed rows still count. Empty
		// lines are skipped, so splitting on whitespace never yields an empty token.
		for (String line : source.split("\n")) {
			line = line.trim();
			boolean fixed = line.startsWith("!");
			if (fixed)
				line = line.substring(1).trim();
			if (line.length() == 0)
				continue;
			ArrayList<TextElement> row = fixed ? new ArrayList<TextElement>() : entry.keys;
			for (String token : line.split("\\s+"))
				row.add(parseKey(token));
			if (fixed)
				entry.fixedRows.add(row);
		}
		return entry;
	}

	private static TextElement parseKey(String token) {
		TextElement key;
		// The length test sends "{}" to the plain branch, where it becomes "{". "{32::2}" gives
		// code 32, no label and weight 2. With limit -1, "{7:}" keeps its empty label part, which
		// becomes null.
		if (token.length() > 2 && token.startsWith("{") && token.endsWith("}")) {
			String[] parts = token.substring(1, token.length() - 1).split(":", -1);
			// A non-numeric code or width throws NumberFormatException out of parse.
			key = new TextElement(null, Integer.parseInt(parts[0]), parts.length > 1 && parts[1].length() > 0 ? parts[1] : null);
			key.weight = parts.length > 2 ? Float.parseFloat(parts[2]) : 1;
		} else {
			key = new TextElement("{}".equals(token) ? "{" : token);
			key.weight = 1;
		}
		return key;
	}
}
