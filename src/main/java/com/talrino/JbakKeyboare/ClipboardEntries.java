/*
 * Copies the field's text through the input connection and offers parts of it for the copy menu.
 * The constructor joins up to 100000 chars before the cursor, the selection and up to 100000 after
 * it. cursor marks the start of the selection. With no source or connection the text stays empty
 * and hasEntries is false.
 */
package com.talrino.JbakKeyboare;

import android.view.inputmethod.InputConnection;

/**
 * What the copy menu offers from the field: all its text, the paragraph and the word at the
 * cursor.
 */
final class ClipboardEntries
{
	private String text = "";
	private int cursor;
	/** True when the field holds more than one paragraph. */
	boolean hasParagraph;

	ClipboardEntries(InputConnectionHandler source)
	{
		InputConnection ic = source == null ? null : source.getInputConnection();
		if (ic == null)
			return;
		CharSequence before = ic.getTextBeforeCursor(100000, 0);
		CharSequence selected = ic.getSelectedText(0);
		CharSequence after = ic.getTextAfterCursor(100000, 0);
		String b = before == null ? "" : before.toString();
		// cursor is the selection's start, since the selected text follows before.
		cursor = b.length();
		text = b + (selected == null ? "" : selected) + (after == null ? "" : after);
		hasParagraph = text.indexOf('\n') >= 0;
	}

	boolean hasEntries()
	{
		return text.length() > 0;
	}

	/** The word that touches the cursor, empty when there is none. */
	String getWord()
	{
		int start = cursor, end = cursor;
		// Example: "foo bar" with cursor 5 widens to 4..7 and gives "bar"; a cursor between two
		// spaces gives "".
		while (start > 0 && Character.isLetterOrDigit(text.charAt(start - 1)))
			start--;
		while (end < text.length() && Character.isLetterOrDigit(text.charAt(end)))
			end++;
		return text.substring(start, end);
	}

	/** The paragraph that holds the cursor. */
	String getText()
	{
		// With cursor 0, lastIndexOf is asked from -1, returns -1, and start becomes 0. In
		// "a\nbc\nd" with cursor 3, the range is 2..4, giving "bc".
		int start = text.lastIndexOf('\n', cursor - 1) + 1;
		int end = text.indexOf('\n', cursor);
		return text.substring(start, end < 0 ? text.length() : end);
	}
}
