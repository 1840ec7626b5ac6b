/*
 * Turns a parsed LayoutEntry into rows: wrapped keys, an optional added backspace, a width pass,
 * then the fixed rows rescaled and appended with margin 0. The source's key objects are changed in
 * place, because their weights are overwritten.
 */
package com.talrino.text;

import java.util.ArrayList;
import java.util.List;

/**
 * A kbd.all layout fitted to its options: the sequence wrapped to rows of w keys (option "w"),
 * a digits row on top when "d" is set, and a backspace key, if the layout has none, at the end
 * of the last wrapped row or, with "bs", of the top row. The rows written with '!' follow as
 * they are. Each key's weight is its width in percent of the keyboard width; short rows are
 * centred by their margin.
 */
public final class ConvKeyboard {
	public final ArrayList<ArrayList<TextElement>> rows = new ArrayList<ArrayList<TextElement>>();
	/** Left margin of each row, in percent of the keyboard width. */
	public final ArrayList<Float> margins = new ArrayList<Float>();

	public ConvKeyboard(TextFormat options, LayoutEntry src) {
		int width = Math.max(1, options.getWidth());
		ArrayList<ArrayList<TextElement>> wrapped = new ArrayList<ArrayList<TextElement>>();
		for (int i = 0; i < src.keys.size(); i += width)
			wrapped.add(new ArrayList<TextElement>(src.keys.subList(i, Math.min(i + width, src.keys.size()))));
		if (options.digitsRow > 0) {
			ArrayList<TextElement> digits = new ArrayList<TextElement>();
			for (char c : "1234567890".toCharArray())
				digits.add(new TextElement(c));
			rows.add(digits);
		}
		rows.addAll(wrapped);
		// Checks both the wrapped keys and the fixed rows, so a layout that already has code -5
		// anywhere gets no second key. This runs before the width pass, so the added key counts in
		// its row.
		if (!hasCode(src.keys, -5) && !hasCode(src.fixedRows, -5) && !rows.isEmpty()) {
			TextElement del = new TextElement(null, -5, "Del").addFlag(1024);
			rows.get(options.backspaceOnTop ? 0 : rows.size() - 1).add(del);
		}
		for (ArrayList<TextElement> row : rows) {
			// With width 10, a row of 7 keys gets 10 each and a margin of (100 - 70) / 2 = 15. The
			// digits row plus Del has 11 keys, so each gets 100/11 and the margin is 0.
			float each = 100f / Math.max(row.size(), width);
			for (TextElement key : row)
				key.weight = each;
			margins.add((100f - each * row.size()) / 2);
		}
		for (ArrayList<TextElement> row : src.fixedRows) {
			float sum = 0;
			for (TextElement key : row)
				sum += key.weight;
			// Weights 1, 2, 1 sum to 4 and become 25, 50, 25; weights that already sum to 100 stay
			// unchanged.
			for (TextElement key : row)
				key.weight = key.weight * 100f / sum;
			rows.add(row);
			margins.add(0f);
		}
	}

	private static boolean hasCode(List keys, int code) {
		for (Object o : keys) {
			if (o instanceof List ? hasCode((List) o, code) : ((TextElement) o).query((byte) 10) == code)
				return true;
		}
		return false;
	}
}
