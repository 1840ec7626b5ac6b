/*
 * Keeps a local mirror of the focused field's text and selection in textBuffer and routes every
 * editor change through sendCommand, which updates the mirror and then calls the InputConnection a
 * subclass supplies through getInputConnection. Public edit methods nest inside one batch edit:
 * setBatchEdit(true) returns true only to the call that opened the batch, and only that call
 * closes it. Composing text lives in composingState and is finished before most other commits.
 * startInput and onSelectionUpdate resynchronise the mirror from the editor and refresh candidates
 * through ServiceJbKbd.instance, while password field text is remembered across field switches in
 * history.
 */
package com.talrino.JbakKeyboare;

import android.graphics.Point;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.talrino.dict.InputTypeFilter;
import com.talrino.text.KeyHandler;
import com.talrino.util.DebugLog;
import com.talrino.util.FlagMap;
import com.talrino.util.FlagSet;
import com.talrino.util.MessageListener;
import com.talrino.util.Pair;
import com.talrino.util.TextBuilder;
import com.talrino.util.WeakValue;

import java.util.Arrays;

/**
 * Handles input commands and maintains input state.
 */
public abstract class InputConnectionHandler implements KeyHandler, MessageListener {
	/**
	 * Static initializers run in textual order, so these ids come from successive FlagSet calls
	 * starting at reset(); reordering the declarations changes which id each field gets.
	 */
	private static final int batchEditFlag = FlagSet.reset();
	private static int selectionFlag = FlagSet.nextFlag();
	/**
	 * When set, cursor moves extend the selection.
	 */
	public static final int cursorFlag = FlagSet.nextFlag();
	private static int updateFlag = FlagSet.nextFlag();
	private static DebugLog cmdNames;
	// Message id of the deferred selection update
	private int pendingId = 10;
	/**
	 * Held weakly and compared by identity in startInput, so any new EditorInfo object counts as a
	 * field switch.
	 */
	private WeakValue lastInfo = new WeakValue();
	FlagSet flags = new FlagSet(updateFlag);
	InputTypeFilter eventLog = new InputTypeFilter();
	/**
	 * Selection waiting for onMessage to apply, with x as the anchor and y as the cursor.
	 */
	private Point pendingPoint;
	/**
	 * The input buffer data.
	 */
	InputBuffer textBuffer = new InputBuffer();
	/**
	 * Password field texts keyed by historyKey; created when the first password field is left.
	 */
	private FlagMap history;
	private boolean pendingSelectAll = false;
	/**
	 * The composing state. The first value holds the composing range (a Point), the second the
	 * composing text.
	 */
	private Pair composingState = new Pair(new Point(-1, -1), null);

	public InputConnectionHandler() {
		if (cmdNames == null) {
			cmdNames = DebugLog.getLogger(InputConnectionHandler.class, "CMD_", null);
		}
	}

	/**
	 * Joins package, field name, imeOptions in hex, label, hint and field id, so reopening the
	 * same field in the same app yields the same key.
	 */
	private static String historyKey(EditorInfo info) {
		return TextBuilder.create().appendText(info.packageName).appendText(info.fieldName).appendHex(info.imeOptions, false)
				.appendText(info.label).appendText(info.hintText).appendLong(info.fieldId).build();
	}

	private static boolean isPasswordInput(EditorInfo info) {
		if (info == null)
			return false;
		// Only the variation bits are compared, so text and web password fields count but a
		// visible-password field does not.
		int type = info.inputType & InputType.TYPE_MASK_VARIATION;
		return type == InputType.TYPE_TEXT_VARIATION_PASSWORD || type == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
	}

	/**
	 * Initializes the input state for a new input field.
	 */
	final void startInput(EditorInfo info) {
		// Per-field flags are reset without ending any open batch, so the next setBatchEdit(true)
		// begins a fresh one.
		flags.setFlags(false, selectionFlag, batchEditFlag, cursorFlag);
		if (info == null) {
			// With no editor info only the update flag is set; the buffer and lastInfo stay as
			// they were.
			flags.setFlag(updateFlag, true);
		} else {
			boolean inputChanged = info != lastInfo.getValue();
			if (flags.isSet(updateFlag) || inputChanged) {
				int start = info.initialSelStart;
			}
			if (inputChanged) {
				EditorInfo lastValue = (EditorInfo) WeakValue.readValue(lastInfo);
				// Remember the text of the password field being left
				if (isPasswordInput(lastValue)) {
					if (history == null) {
						history = new FlagMap();
					}
					// Dropping index 0 once more than three entries exist keeps the map at no more
					// than four entries after the put.
					if (history.size() > 3) {
						history.removeAt(0);
					}
					// The whole mirrored text of the field being left is saved, before the buffer
					// is reloaded for the new field.
					history.put(historyKey(lastValue), textBuffer.buffer.toString());
				}
				lastInfo.setValue(info);

				// Restore password history
				if (isPasswordInput(info) && history != null) {
					String key = historyKey(info);
					CharSequence lastText = (CharSequence) (history.getOr(key, null));
					if (lastText != null) {
						// A saved text is used only if the field now holds the same number of
						// characters; otherwise the entry is dropped and the buffer is filled from
						// the editor as usual.
						if (textBuffer.countText(getInputConnection()) != lastText.length()) {
							history.removeValue(key);
						} else {
							textBuffer.replaceText(lastText);
							textBuffer.setCursor(-1, -1);
							textBuffer.composingLength = lastText.length();
							// Clearing inputChanged makes applySelection below only update the
							// selection instead of refilling the restored buffer.
							inputChanged = false;
						}
					}
				}
			}
			// An unchanged field only has its selection updated on the existing buffer; a changed
			// one is refilled from the editor around initialSelStart and initialSelEnd.
			applySelection(!inputChanged, info.initialSelStart, info.initialSelEnd);
			flags.clearFlag(updateFlag);
		}
	}

	/*
	 * Returns the string representation of the flags and the input text buffer.
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		DebugLog fromField = DebugLog.getLogger(getClass(), "FLAG_");
		return TextBuilder.of(DebugLog.toText(flags, fromField)).appendText(textBuffer.toString()).build();
	}

	/**
	 * Backspace keypress.
	 */
	public final void handleBackspace() {
		// When composing text exists, replaceComposing(null, true) deletes it and always returns
		// true, so the ordinary delete below is skipped.
		if (getComposingText() == null ? true : !replaceComposing(null, true)) {
			// The mirror is edited first, removing one character before the cursor when nothing is
			// selected or else the selection, and then KEYCODE_DEL is sent to the editor.
			if (textBuffer.getSelectionLength() == 0)
				textBuffer.deleteChars(-1);
			boolean wasBatchEdit = setBatchEdit(true);
			textBuffer.deleteSelection();
			sendKeyCodes(KeyEvent.KEYCODE_DEL);
			if (wasBatchEdit) {
				// Only the call that opened the batch closes it and refreshes candidates.
				setBatchEdit(false);
				ServiceJbKbd.instance.refreshCandidates(true);
			}
		}
	}

	public final void onSelectionUpdate(int selStart, int selEnd) {
		try {
			if (pendingSelectAll) {
				pendingSelectAll = false;
				setSelection(0, Math.max(selStart, selEnd));
			}
			// When clearFlag reports the selection flag, the new selection is not mirrored;
			// instead a collapsed point, or one anchored at the buffer's cursor edge while
			// cursorFlag is set, is posted for onMessage to apply later.
			if (flags.clearFlag(selectionFlag)) {
				int cursor = Math.max(selStart, selEnd);
				int anchor = cursor;
				if (flags.isSet(cursorFlag)) {
					anchor = textBuffer.getCursorEdge(false);
				}
				pendingPoint = new Point(anchor, cursor);
				MessageListener.registry.sendDelayed(pendingId, this, pendingId);
			} else {
				pendingSelectAll = false;
				applySelection(true, selStart, selEnd);
				// Composing is finished once the cursor no longer sits at the stored end of the
				// composing range.
				if (textBuffer.cursor != ((Point) this.composingState.value).y) {
					finishComposing();
				}
			}
		} catch (Throwable e) {
			// Any failure is printed and swallowed so this selection callback never throws.
			e.printStackTrace();
		}
	}

	/**
	 * Updates the input buffer selection.
	 * 
	 * @param reset
	 *            true to reset the buffer, false to copy selection from input
	 * @param cursor
	 *            the selection start
	 * @param anchor
	 *            the selection end
	 */
	private void applySelection(boolean reset, int cursor, int anchor) {
		if (reset) {
			// A negative position empties the buffer and puts its cursor at 0.
			if (cursor < 0 || anchor < 0) {
				textBuffer.replaceText(TextBuilder.EMPTY);
				textBuffer.setCursor(0, 0);
			} else {
				textBuffer.updateSelection(getInputConnection(), cursor, anchor);
			}
		} else {
			textBuffer.fillBuffer(getInputConnection(), cursor, anchor);
			textBuffer.updateWord();
		}

		if (reset) {
			flags.clearFlag(updateFlag);

		}

		// Candidates are refreshed after every call, in both modes.
		ServiceJbKbd.instance.refreshCandidates(true);
		DebugLog.log("ServiceJbKbd", "Buf:" + textBuffer.toString());
	}

	/**
	 * Gets the current input buffer text.
	 * 
	 * @return the current input buffer text.
	 */
	public final String getBufferText() {
		return textBuffer.buffer.toString();
	}

	/**
	 * Replaces a range. The range must be valid; this does not validate the
	 * input.
	 * 
	 * @param start
	 *            the range start position
	 * @param end
	 *            the range end position, exclusive
	 * @param text
	 *            the replacement text
	 * @return true if the range was replaced, false otherwise
	 */
	public final boolean replaceRange(int start, int end, CharSequence text) {
		// The mirror cursor moves first, and the commit runs only if setSelection succeeds,
		// replacing the selected range; for example start 3, end 7 and text "ab" turn characters 3
		// to 6 into "ab".
		textBuffer.setCursor(start, end);
		return setSelection(start, end) && commitWithCursor(text, 1);
	}

	/**
	 * Commits a word in place of the current segment.
	 * 
	 * @param word
	 *            the word to insert
	 * @return always true
	 */
	final boolean commitWord(String word) {
		// Deletes getSegmentOffset(true) characters before and getSegmentOffset(false) after the
		// cursor, then commits the word with the cursor after it; the send result is not passed
		// on.
		sendCommand(CMD_DELETE_AND_COMMIT, textBuffer.getSegmentOffset(true), textBuffer.getSegmentOffset(false),
				word, 1);
		return true;
	}

	/**
	 * Clears the composing text.
	 */
	public final boolean clearComposingText() {
		return finishComposing();
	}

	/**
	 * Finishes the current composing text. If no composing text exists, does
	 * nothing.
	 * 
	 * @return true if composing was finished, false otherwise
	 */
	private boolean finishComposing() {
		// Only the text is cleared; the range Point keeps its last values.
		if (composingState.key != null) {
			sendCommand(CMD_FINISH_COMPOSING);
			composingState.key = null;
			return true;
		}
		return false;
	}

	public final boolean setComposingString(String text) {
		boolean wasBatchEdit = setBatchEdit(true);
		finishComposing();
		if (!TextUtils.isEmpty(text)) {
			// Spaces are added where the word would touch a letter: isLetterNearCursor(true) with
			// a letter or digit first adds a leading space, isLetterNearCursor(false) with one
			// last adds a trailing space, so "word" can become " word ".
			String withSpace = textBuffer.isLetterNearCursor(true) && Character.isLetterOrDigit(text.charAt(0))
					? " " + text : text;
			if (textBuffer.isLetterNearCursor(false) && Character.isLetterOrDigit(text.charAt(text.length() - 1)))
				text = withSpace + " ";
			else
				text = withSpace;
		}
		((Point) composingState.value).set(textBuffer.cursor, textBuffer.cursor + text.length());
		// The range set just above spans the padded text from the mirror cursor; with cursor 5 and
		// " word " it is 5 to 11.
		composingState.key = text;
		// Passing composingState.key itself makes the identity check in sendCommand's commit case
		// skip finishComposing, so the new text stays composing; the region is set only if the
		// commit succeeded.
		boolean result = commitWithCursor((CharSequence) composingState.key, 1)
				&& sendCommand(CMD_SET_COMPOSING_REGION, ((Point) composingState.value).x,
						((Point) composingState.value).y);
		if (wasBatchEdit) {
			setBatchEdit(false);
		}
		return result;
	}

	public final boolean commitText(String text) {
		return replaceComposing(text, true);
	}

	/**
	 * Replaces the composing text. If no composing text exists, it inserts the
	 * string instead.
	 * 
	 * @param text
	 *            the replacement string
	 * @param forceCommit
	 *            false to finish composing the new text at once
	 * @return always true
	 */
	public final boolean replaceComposing(String text, boolean forceCommit) {
		boolean wasBatchEdit = setBatchEdit(true);
		CharSequence composing = (CharSequence) composingState.key;
		// The length is taken before finishComposing clears the text, and that many characters
		// before the cursor are then deleted.
		int composingLength = composing == null ? -1 : composing.length();
		finishComposing();
		if (composingLength > 0) {
			deleteSurroundingText(composingLength, 0);
		}
		if (text != null) {
			setComposingString(text);
			if (!forceCommit) {
				finishComposing();
			}
		}

		if (wasBatchEdit) {
			setBatchEdit(false);
		}
		return true;
	}

	/**
	 * Replaces the text before the end of the input with the given text.
	 * 
	 * @param text
	 *            the replacement string
	 * @return always true
	 */
	final boolean replaceCurrentWord(String text) {
		boolean oldBatchEdit = setBatchEdit(true);
		composingState.key = null;
		boolean wasBatchEdit = setBatchEdit(true);
		// Deletes everything before the cursor, after getCursorOffset may have moved the cursor to
		// the end of the text, so the whole field up to that end is removed from the editor and
		// the mirror.
		deleteSurroundingText(getCursorOffset(), 0);
		if (wasBatchEdit) {
			setBatchEdit(false);
		}
		commitWithCursor(text, 1);
		if (oldBatchEdit) {
			setBatchEdit(false);
		}
		return true;
	}

	/**
	 * Commit text to the input field, placing the cursor at the end of the text.
	 * 
	 * @param text
	 *            the text to commit
	 * @return true if the text was added.
	 */
	public final boolean commitCharSequence(CharSequence text) {
		return commitWithCursor(text, 1);
	}

	/**
	 * Commit text to the input field.
	 * 
	 * @param text
	 *            the text to commit
	 * @param newCursorPosition
	 *            the cursor position
	 * @return true if the text was added.
	 */
	final boolean commitWithCursor(CharSequence text, int newCursorPosition) {
		return sendCommand(CMD_COMMIT, text, newCursorPosition);
	}

	/**
	 * Runs an input connection command inside a batch edit.
	 * 
	 * @param cmd
	 *            the command
	 * @param params
	 *            the command params
	 * @return the result, false if there is no input connection
	 */
	private boolean sendCommand(byte cmd, Object... params) {
		// With no input connection nothing is sent or mirrored and false is returned.
		InputConnection ic = getInputConnection();
		if (ic == null)
			return false;
		boolean success = true;
		// Opens a batch unless one is open; nested sendCommand calls then see the open batch and
		// leave closing it to the outermost caller.
		boolean wasBatchEdit = setBatchEdit(true);
		switch (cmd) {
		case CMD_COMMIT:
			// Identity, not equality: committing any object other than the current composing text
			// finishes composing first.
			if (params[0] != composingState.key) {
				finishComposing();
			}
			CharSequence text = (CharSequence) params[0];
			// The mirror is updated before the editor call and is not rolled back if commitText
			// fails.
			textBuffer.insertText(text);
			success = ic.commitText(text, (Integer) params[1]);
			break;
		case CMD_DELETE_AND_COMMIT:
			success = deleteSurroundingText((Integer) params[0], (Integer) params[1])
					&& commitWithCursor((CharSequence) params[2], (Integer) params[3]);
			break;
		case CMD_DELETE_SURROUNDING_TEXT:
			success = ic.deleteSurroundingText((Integer) params[0], (Integer) params[1]);
			// The mirror deletes the after-cursor count first and then the before-cursor count as
			// a negative value, matching the before, after order of the parameters.
			textBuffer.deleteChars((Integer) params[1]);
			textBuffer.deleteChars(0 - (Integer) params[0]);
			break;
		case CMD_FINISH_COMPOSING:
			success = ic.finishComposingText();
			break;
		case CMD_GET_TEXT:
			int offset = (Integer) params[0];
			int maxLength = (Integer) params[1];
			boolean before = (Boolean) params[2];
			// Saves the mirror's selection, collapses the editor selection to offset, reads up to
			// maxLength characters on the chosen side, then restores the saved anchor and cursor;
			// success reflects only the first selection change.
			int end = textBuffer.cursor;
			int start = textBuffer.anchor;
			success = sendCommand(CMD_SET_SELECTION, offset, offset);
			if (success) {
				if (before) {
					ic.getTextBeforeCursor(maxLength, 0);
				} else {
					ic.getTextAfterCursor(maxLength, 0);
				}
			}
			sendCommand(CMD_SET_SELECTION, start, end);
			break;
		case CMD_PERFORM_CONTEXT_ACTION:
			success = ic.performContextMenuAction((Integer) params[0]);
			break;
		case CMD_SEND_KEY_EVENT:
			success = ic.sendKeyEvent((KeyEvent) params[0]);
			break;
		case CMD_SET_COMPOSING_REGION:
			success = ic.setComposingRegion((Integer) params[0], (Integer) params[1]);
			break;
		case CMD_SET_COMPOSING_TEXT:
			success = ic.setComposingText((CharSequence) params[0], (Integer) params[1]);
			break;
		case CMD_SET_SELECTION:
			success = ic.setSelection((Integer) params[0], (Integer) params[1]);
			break;
		case CMD_COMMIT_COMPLETION:
			success = ic.commitCompletion((CompletionInfo) params[0]);
			break;
		case CMD_REPLACE_COMPOSING:
			success = replaceComposing((String) params[0], true);
			break;
		default:
			break;
		}
		DebugLog.log("ServiceJbKbd", (CharSequence) TextBuilder.create().appendText("Buf:")
				.appendEntry("cmd", cmdNames.formatNumber(cmd)).appendEntry("result", success)
				.appendEntry("params", Arrays.toString(params)));

		if (wasBatchEdit && (cmd != CMD_BATCH_EDIT)) {
			setBatchEdit(false);
		}
		return success;
	}

	/**
	 * Deletes text around the cursor position.
	 * 
	 * @param chars
	 *            the number of characters to delete before the cursor
	 * @param tailChars
	 *            the number of characters to delete after the cursor
	 * @return true if the text was deleted, false otherwise
	 */
	public final boolean deleteSurroundingText(int chars, int tailChars) {
		return sendCommand(CMD_DELETE_SURROUNDING_TEXT, chars, tailChars);
	}

	/**
	 * Open or close the IC as a batch edit. A matching invocation must be supplied if true.
	 * 
	 * @param start
	 *            true to begin, false to end the operation
	 * @return true if the operation was executed, false otherwise. Will return false if there is no
	 *         input connection or the batch state was already matched (ie. start == true and
	 *         batchEdit == true)
	 */
	public final boolean setBatchEdit(boolean start) {
		// batchEditFlag records whether this handler has an open batch; a start while open or an
		// end while closed changes nothing and returns false, which lets callers close only
		// batches they opened themselves.
		boolean success = false;
		InputConnection ic = getInputConnection();
		if (ic == null)
			return false;
		if (start) {
			if (!flags.isSet(batchEditFlag)) {
				ic.beginBatchEdit();
				flags.enable(batchEditFlag);
				success = true;
			}
		} else {
			if (flags.isSet(batchEditFlag)) {
				ic.endBatchEdit();
				flags.clearFlag(batchEditFlag);
				success = true;
			}
		}
		if (success) {
			DebugLog.log("ServiceJbKbd", "Buf:" + DebugLog.entryText("cmd", CMD_BATCH_EDIT) + " " + start);
		}
		return success;
	}

	// MessageListener --------------------------------------------------------
	/**
	 * Handles messages posted to this listener.
	 * 
	 * @param id
	 *            the message ID
	 */
	@Override
	public final void onMessage(int id) {
		// Applies, once, the selection posted by onSelectionUpdate under the pendingId message,
		// then forgets it.
		if (id == pendingId && pendingPoint != null) {
			setSelection(pendingPoint.x, pendingPoint.y);
			pendingPoint = null;
		}
	}

	/**
	 * Moves the cursor to the end of the text.
	 * 
	 * @return the end offset
	 */
	private int getCursorOffset() {
		int start;
		// Nothing after the cursor
		if (textBuffer.getCharNearCursor(false) < 0) {
			// With no character after the cursor the result is the cursor edge and nothing is
			// sent.
			start = textBuffer.getCursorEdge(true);
		} else { // Move the cursor to the end of the text
			boolean wasBatchEdit = setBatchEdit(true);
			InputConnection ic = getInputConnection();
			// composingLength, when non-negative as startInput leaves it after restoring a
			// password text, is taken as the end; otherwise the editor's text length from
			// countText is.
			if (textBuffer.composingLength >= 0) {
				start = textBuffer.composingLength;
			} else {
				start = textBuffer.countText(ic);
			}
			// Collapses to the end, or extends from the mirror cursor when cursorFlag is set; for
			// example cursor 4 in a 10-character field selects 10 to 10, or 4 to 10 when
			// extending, and returns 10.
			setSelection(flags.isSet(cursorFlag) ? textBuffer.cursor : start, start);
			if (wasBatchEdit) {
				setBatchEdit(false);
			}
		}
		return start;
	}

	/**
	 * Sets the IC text selection.
	 * 
	 * @param start
	 *            the selection start index
	 * @param end
	 *            the selection end index, which may be before the start
	 * @return true if set as expected, false otherwise
	 */
	private boolean setSelection(int start, int end) {
		return sendCommand(CMD_SET_SELECTION, start, end);
	}

	public final void commitCompletion(CompletionInfo completion) {
		sendCommand(CMD_COMMIT_COMPLETION, completion);
	}

	/**
	 * Creates a KeyEvent instance.
	 * 
	 * @param down
	 *            the key action
	 * @param code
	 *            the key code
	 * @param metaFlags
	 *            the active meta flags
	 * @return the new KeyEvent
	 */
	private static KeyEvent createKeyEvent(int down, int code, int metaFlags) {
		return new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), down, code, 0, metaFlags,
				0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE | KeyEvent.FLAG_VIRTUAL_HARD_KEY);
	}

	/**
	 * Returns the flags for a modifier key code.
	 * 
	 * @param code
	 *            the modifier key code
	 * @return the 0 if the key is unknown; the flags otherwise
	 * @see android.view.KeyEvent#getModifiers()
	 */
	private static int modifierMetaState(int code) {
		// isModifierKey guards the switch, so non-modifier codes and modifier keys not listed here
		// map to 0.
		switch (KeyEvent.isModifierKey(code) ? code : 0) {
		case KeyEvent.KEYCODE_CTRL_LEFT:
		case KeyEvent.KEYCODE_CTRL_RIGHT:
			return 0x1000;
		case KeyEvent.KEYCODE_ALT_LEFT:
		case KeyEvent.KEYCODE_ALT_RIGHT:
			return 0x2;
		case KeyEvent.KEYCODE_SHIFT_LEFT:
		case KeyEvent.KEYCODE_SHIFT_RIGHT:
			return 0x1;
		default:
			return 0;
		}
	}

	/**
	 * Sends key down events for all codes in order, then key up events in the same order. Modifier
	 * keys add their meta state to the following events.
	 * 
	 * @param keyCodes
	 *            the key codes to send
	 */
	public final void sendKeyCodes(Integer... keyCodes) {
		boolean wasBatchEdit = setBatchEdit(true);
		finishComposing();
		int metaState = 0;
		// Each down event carries the meta state of the modifiers sent before it, and up events
		// clear them in the same order; SHIFT_LEFT then DPAD_LEFT sends shift down with 0, left
		// down with 0x1, shift up with 0x1 and left up with 0.
		for (int i = 0, length = keyCodes.length; i < length; ++i) {
			int keyCode = keyCodes[i];
			sendCommand(CMD_SEND_KEY_EVENT, createKeyEvent(KeyEvent.ACTION_DOWN, keyCode, metaState));
			metaState |= modifierMetaState(keyCode);
		}
		for (int i = 0, length = keyCodes.length; i < length; ++i) {
			int keyCode = keyCodes[i];
			sendCommand(CMD_SEND_KEY_EVENT, createKeyEvent(KeyEvent.ACTION_UP, keyCode, metaState));
			metaState = KeyboardUtils.clearFlag(metaState, modifierMetaState(keyCode));
		}
		if (wasBatchEdit) {
			setBatchEdit(false);
		}
	}

	/**
	 * Returns the global input connection.
	 * 
	 * @return the current input connection
	 */
	public abstract InputConnection getInputConnection();

	private void sendEditorAction(int actionId) {
		sendCommand(CMD_PERFORM_CONTEXT_ACTION, actionId);
	}

	/**
	 * Handles a non-Unicode key code.
	 * 
	 * @param code
	 *            the key code
	 */
	final void onKeyCode(int code) {
		// All keys handled below share one batch, closed at the end only if it was opened here.
		boolean wasBatchEdit = setBatchEdit(true);
		switch (code) {
		case -329:
		case -328:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			// -329 and -328 become down and up so they take the same path as the real arrow keys.
			if (code == -329) {
				code = KeyEvent.KEYCODE_DPAD_DOWN;
			} else if (code == -328) {
				code = KeyEvent.KEYCODE_DPAD_UP;
			}
			if (!flags.isSet(cursorFlag)) {
				sendKeyCodes(code);
			} else {
				// In extend mode a left shift goes with the arrow so the editor grows the
				// selection.
				sendKeyCodes(KeyEvent.KEYCODE_SHIFT_LEFT, code);
			}
			break;
		case -326:
		case KeyEvent.KEYCODE_DPAD_LEFT:
			// Left moves only when extending, when a selection exists or when a character lies
			// before the cursor; the mirror cursor moves before the key is sent, and right below
			// follows the same rule with the character after the cursor.
			if (flags.isSet(cursorFlag) || (textBuffer.getSelectionLength() != 0
					|| textBuffer.getCharNearCursor(true) >= 0)) {
				textBuffer.moveCursor(false, flags.isSet(cursorFlag));
				if (!flags.isSet(cursorFlag)) {
					sendKeyCodes(KeyEvent.KEYCODE_DPAD_LEFT);
				} else {
					sendKeyCodes(KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_DPAD_LEFT);
				}
			}
			break;
		case -327:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (flags.isSet(cursorFlag) || (textBuffer.getSelectionLength() != 0
					|| textBuffer.getCharNearCursor(false) >= 0)) {
				textBuffer.moveCursor(true, flags.isSet(cursorFlag));
				if (!flags.isSet(cursorFlag)) {
					sendKeyCodes(KeyEvent.KEYCODE_DPAD_RIGHT);
				} else {
					sendKeyCodes(KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT);
				}
			}
			break;
		case -306:
			// End of line
			try {
				// Reads at most 10000 characters after the cursor, and a null read lands in the
				// catch; lineEnd is an offset into that text derived from the positions of
				// characters 10 and 13 and the text length, made absolute with the cursor edge, so
				// edge 40 and offset 7 select to 47.
				String cacheText = getInputConnection().getTextAfterCursor(10000, 0).toString();
				int lineEnd = IndexUtils.minIndex(cacheText.indexOf(10), cacheText.indexOf(13), false,
						cacheText.length());
				if (lineEnd >= 0) {
					lineEnd += textBuffer.getCursorEdge(true);
					setSelection(flags.isSet(cursorFlag) ? textBuffer.cursor : lineEnd, lineEnd);
				}
			} catch (Throwable e) {
				KeyboardUtils.logError(e);
			}
			break;
		case -305:
			// Start of line
			try {
				String cacheText = getInputConnection().getTextBeforeCursor(10000, 0).toString();
				// A negative index starts the line at 0; otherwise, with cursor edge 20, 8
				// characters read and index 3, the start is 20 - (8 - 3) + 1 = 16.
				int lineStart = android.support.v4.app.f.a(cacheText, -1, -1, false);
				if (lineStart < 0) {
					lineStart = 0;
				} else {
					lineStart = textBuffer.getCursorEdge(false) - (cacheText.length() - lineStart) + 1;
				}
				setSelection(flags.isSet(cursorFlag) ? textBuffer.cursor : lineStart, lineStart);
			} catch (Throwable e) {
				KeyboardUtils.logError(e);
			}
			break;
		case -304:
			// End of text
			getCursorOffset();
			break;
		case -303:
			// Start of text
			if (textBuffer.getCharNearCursor(true) >= 0) {
				// Moves only when text exists before the cursor; in extend mode the anchor stays
				// at the mirror cursor.
				setSelection(flags.isSet(cursorFlag) ? textBuffer.cursor : 0, 0);
			}
			break;
		case -325:
		case KeyEvent.KEYCODE_FORWARD_DEL:
			// Mirrors the forward delete: one character after the cursor when nothing is selected,
			// otherwise the selection.
			if (textBuffer.getSelectionLength() == 0)
				textBuffer.deleteChars(1);
			textBuffer.deleteSelection();
			sendKeyCodes(KeyEvent.KEYCODE_FORWARD_DEL);
			break;
		case -324:
			// Copy all text, then restore the selection
			int anchor = textBuffer.anchor;
			int cursor = textBuffer.cursor;
			sendEditorAction(android.R.id.selectAll);

			sendEditorAction(android.R.id.copy);

			this.setSelection(anchor, cursor);
			break;
		case -323:
			// Select all
			this.pendingSelectAll = true;
			// The pendingSelectAll flag set just before makes the resulting onSelectionUpdate
			// re-select from 0 to the far end.
			sendEditorAction(android.R.id.selectAll);
			break;
		case -322:
			// Cut
			sendEditorAction(android.R.id.cut);
			break;
		case -321:
			// Paste
			commitWithCursor(ClipboardWatcher.getClipboardText(), 1);
			break;
		case -320:
			// Copy
			if (this.textBuffer.getSelectionLength() == 0) {
				// With nothing selected the copy key opens the copy menu instead of copying.
				KbdPopupMenu.showCopyMenu();
				break;
			}
			sendEditorAction(android.R.id.copy);
			break;
		default:
			break;
		}

		if (wasBatchEdit) {
			setBatchEdit(false);
		}
	}

	public static boolean isNonPrintable(int unicodeChar) {
		return unicodeChar <= 1
				|| Character.isISOControl(unicodeChar);
	}

	public static int getActionId(EditorInfo attribute) {
		// IME_FLAG_NO_ENTER_ACTION is kept in the result, so a field with that flag never equals a
		// plain action id.
		return attribute.imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
	}

	/**
	 * Returns the composing text, or null if there is none.
	 * 
	 * @return the composing text
	 */
	public final CharSequence getComposingText() {
		return (CharSequence) composingState.key;
	}

	// Keyboard commands
	/**
	 * InputConnection command: batch edit.
	 */
	private static final byte CMD_BATCH_EDIT = 9;
	/**
	 * InputConnection command: commit text.
	 */
	private static final byte CMD_COMMIT = 3;
	/**
	 * InputConnection command: delete and commit to the surrounding text.
	 */
	private static final byte CMD_DELETE_AND_COMMIT = 22;
	/**
	 * InputConnection command: delete characters around the cursor.
	 */
	private static final byte CMD_DELETE_SURROUNDING_TEXT = 1;
	/**
	 * InputConnection command: finish composing.
	 */
	private static final byte CMD_FINISH_COMPOSING = 6;
	/**
	 * InputConnection command: get text.
	 */
	private static final byte CMD_GET_TEXT = 23;
	/**
	 * InputConnection command: ContextMenu action.
	 */
	private static final byte CMD_PERFORM_CONTEXT_ACTION = 8;
	/**
	 * InputConnection command: send key event.
	 */
	private static final byte CMD_SEND_KEY_EVENT = 4;
	/**
	 * InputConnection command: set the composing text region.
	 */
	private static final byte CMD_SET_COMPOSING_REGION = 5;
	/**
	 * InputConnection command: set the composing text.
	 */
	private static final byte CMD_SET_COMPOSING_TEXT = 7;
	/**
	 * InputConnection command: set the text selection range.
	 */
	private static final byte CMD_SET_SELECTION = 2;

	/**
	 * InputConnection command: commit a completion.
	 */
	private static final byte CMD_COMMIT_COMPLETION = 10;
	/**
	 * InputConnection command: replace the composing text word.
	 */
	private static final byte CMD_REPLACE_COMPOSING = 21;
}
