/*
 * Keeps a local mirror of the edited field so the keyboard can read the text around the cursor
 * without asking the field each time. fillBuffer loads the text once. Later edits (insertText,
 * deleteChars, deleteSelection, moveCursor) change the mirror the way the same command changes the
 * field. Every cursor change goes through setCursor, which clamps positions to the text and
 * recomputes the word bounds, so those bounds always match the current selection.
 */
package com.talrino.JbakKeyboare;

import android.view.inputmethod.InputConnection;

/**
 * Local copy of the edited field's text with its selection (cursor and anchor), kept in step with
 * the commands sent to the field. composingLength is the known length of the field's text, -1
 * when unknown.
 */
final class InputBuffer {
	/**
	 * Each side of the cursor is read up to this many chars, so a longer field is mirrored only in
	 * part.
	 */
	private static final int MAX_READ = 10000;
	final StringBuilder buffer = new StringBuilder();
	int cursor;
	int anchor;
	int composingLength = -1;
	/** Bounds of the word at the cursor. */
	private int wordStart, wordEnd;

	/** Length of the field's whole text, read through the connection. */
	final int countText(InputConnection ic) {
		if (ic == null)
			return 0;
		// Each side is capped at MAX_READ, so the count never exceeds 20000 plus the selection.
		return length(ic.getTextBeforeCursor(MAX_READ, 0)) + length(ic.getSelectedText(0))
				+ length(ic.getTextAfterCursor(MAX_READ, 0));
	}

	private static int length(CharSequence s) {
		return s == null ? 0 : s.length();
	}

	final void replaceText(CharSequence text) {
		buffer.setLength(0);
		buffer.append(text);
		composingLength = -1;
		// The old positions are clamped to the new text, e.g. cursor 12 in a new 8-char text moves
		// to 8.
		setCursor(cursor, anchor);
	}

	/** A negative position stands for the end of the text. */
	final void setCursor(int cursor, int anchor) {
		// A cursor of -1 in "abc" becomes 3, and 7 is clamped to 3.
		this.cursor = cursor < 0 ? buffer.length() : Math.min(cursor, buffer.length());
		this.anchor = anchor < 0 ? buffer.length() : Math.min(anchor, buffer.length());
		updateWord();
	}

	final int getSelectionLength() {
		return Math.abs(cursor - anchor);
	}

	final void deleteSelection() {
		int start = getCursorEdge(false);
		buffer.delete(start, getCursorEdge(true));
		setCursor(start, start);
	}

	/** The end of the selection when end is set, else its start. */
	final int getCursorEdge(boolean end) {
		return end ? Math.max(cursor, anchor) : Math.min(cursor, anchor);
	}

	/** Takes a new selection; the text is read again when the selection lies outside it. */
	final void updateSelection(InputConnection ic, int cursor, int anchor) {
		// Example: with a 20-char buffer, a selection at 25 makes the text be read again; at 20
		// only the positions change.
		if (Math.max(cursor, anchor) > buffer.length())
			fillBuffer(ic, cursor, anchor);
		else
			setCursor(cursor, anchor);
	}

	/** Reads the field's text around the selection given by the editor. */
	final void fillBuffer(InputConnection ic, int cursor, int anchor) {
		buffer.setLength(0);
		if (ic != null) {
			CharSequence before = ic.getTextBeforeCursor(MAX_READ, 0);
			CharSequence selected = ic.getSelectedText(0);
			CharSequence after = ic.getTextAfterCursor(MAX_READ, 0);
			if (before != null)
				buffer.append(before);
			if (selected != null)
				buffer.append(selected);
			if (after != null)
				buffer.append(after);
			// When the field's cursor lies beyond the text read before it, the selection moves to
			// the end of that text: cursor 15000 with 10000 chars read becomes 10000.
			if (before != null && before.length() < Math.min(cursor, anchor))
				cursor = anchor = before.length();
		}
		// composingLength becomes unknown again after any full reload.
		composingLength = -1;
		setCursor(cursor, anchor);
	}

	final void updateWord() {
		int pos = getCursorEdge(false);
		wordStart = pos;
		// The word stretches back from the selection's start and forward from its end over letters
		// and digits, so a selection inside a word is widened to the whole word.
		while (wordStart > 0 && Character.isLetterOrDigit(buffer.charAt(wordStart - 1)))
			wordStart--;
		wordEnd = getCursorEdge(true);
		while (wordEnd < buffer.length() && Character.isLetterOrDigit(buffer.charAt(wordEnd)))
			wordEnd++;
	}

	/** Count of the word's characters before the cursor, or after it when before is false. */
	final int getSegmentOffset(boolean before) {
		// In "hello world" with the cursor at 3, the word is 0..5: 3 chars before it and 2 after
		// it.
		return before ? getCursorEdge(false) - wordStart : wordEnd - getCursorEdge(true);
	}

	final boolean isLetterNearCursor(boolean before) {
		int c = getCharNearCursor(before);
		return c >= 0 && Character.isLetterOrDigit(c);
	}

	/** The character just before or after the selection, -1 when there is none. */
	final int getCharNearCursor(boolean before) {
		int pos = before ? getCursorEdge(false) - 1 : getCursorEdge(true);
		return pos >= 0 && pos < buffer.length() ? buffer.charAt(pos) : -1;
	}

	/** Replaces the selection with text and puts the cursor after it. */
	final void insertText(CharSequence text) {
		int start = getCursorEdge(false);
		buffer.replace(start, getCursorEdge(true), text.toString());
		// A known length is kept up to date; an unknown one stays -1.
		if (composingLength >= 0)
			composingLength = buffer.length();
		setCursor(start + text.length(), start + text.length());
	}

	/** Deletes count characters after the cursor, or -count before it when count is negative. */
	final void deleteChars(int count) {
		int start = getCursorEdge(false), end = getCursorEdge(true);
		// A positive count leaves the cursor in place: cursor 5 with count 2 deletes 5..7.
		if (count > 0)
			buffer.delete(end, Math.min(buffer.length(), end + count));
		else if (count < 0) {
			// The count is clipped at the text's start: count -10 at 5 deletes 0..5, and both ends
			// move back by 5.
			int from = Math.max(0, start + count);
			buffer.delete(from, start);
			cursor -= start - from;
			anchor -= start - from;
		}
		if (composingLength >= 0)
			composingLength = buffer.length();
		setCursor(cursor, anchor);
	}

	/** Moves the cursor by one character; without extend the selection collapses onto it. */
	final void moveCursor(boolean forward, boolean extend) {
		// The step is taken from cursor, not from the selection's start, and stays within
		// 0..length; with extend the anchor stays put and the selection grows.
		int pos = Math.max(0, Math.min(buffer.length(), cursor + (forward ? 1 : -1)));
		setCursor(pos, extend ? anchor : pos);
	}

	@Override
	public String toString() {
		return buffer + " [" + anchor + "," + cursor + "]";
	}
}
