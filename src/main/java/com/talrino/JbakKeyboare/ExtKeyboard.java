/*
 * Builds a keyboard from the empty layout, making every key read from XML a KeyInfo and
 * remembering the key whose first code is 10 as the enter key. updateEnterKey later finds that key
 * again by code and sets its icon and label from the editor's action, using
 * InputConnectionHandler.getActionId. Key height can be overridden for all keyboards through
 * JbKbdView.keyHeight, and the screen size is read once at construction.
 */
package com.talrino.JbakKeyboare;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;
import android.util.DisplayMetrics;
import android.view.inputmethod.EditorInfo;

import com.talrino.keyboard.KeyInfo;
import com.talrino.keyboard.KeyboardResources;
import com.talrino.text.KeyboardState;
import com.talrino.util.FlagSet;

import java.util.List;

/**
 * A basic keyboard.
 */
public class ExtKeyboard extends Keyboard {
	private KeyInfo enterKey;
	protected int screenHeight;
	public KeyboardId host;
	protected FlagSet keyFlags = new FlagSet();
	KeyboardState keyboardState = new KeyboardState();
	protected int screenWidth;

	public ExtKeyboard(Context context, KeyboardId host) {
		// The layout comes from the context returned by KeyboardResources.getContext, while the
		// screen size below comes from the caller's own context.
		super(KeyboardResources.getContext(context), R.xml.kbd_empty);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		this.host = host;
	}

	public final boolean isShiftLocked() {
		return keyFlags.isSet(1);
	}

	/**
	 * Returns the key height. If the key height override is positive, that will be returned instead.
	 * 
	 * @return the key height
	 */
	@Override
	public int getKeyHeight() {
		// A zero or negative override falls back to the height from the layout.
		return JbKbdView.keyHeight > 0 ? JbKbdView.keyHeight : super.getKeyHeight();
	}

	/**
	 * Create a basic key.
	 * 
	 * @see android.inputmethodservice.Keyboard#createKeyFromXml(android.content.res .Resources,
	 *      android. inputmethodservice.Keyboard.Row, int, int, android.content.res.XmlResourceParser)
	 */
	@Override
	protected Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
		// Every key is built as a KeyInfo here, which is what lets enterKey and findKeyByCode cast
		// keys to KeyInfo.
		Key key = new KeyInfo(res, parent, x, y, parser);
		if (key.codes[0] == 10) {
			this.enterKey = (KeyInfo) key;
		}
		return key;
	}

	final void updateEnterKey(Resources res, EditorInfo info) {
		this.enterKey = findKeyByCode(10);
		if (this.enterKey != null) {
			// getActionId keeps IME_FLAG_NO_ENTER_ACTION in its result, so a field with that flag
			// plus IME_ACTION_SEARCH, for example, matches no case and gets the plain return icon.
			switch (InputConnectionHandler.getActionId(info)) {
			case EditorInfo.IME_ACTION_DONE:
				this.enterKey.icon = KeyboardUtils.getDrawableCache().getCachedDrawable(R.drawable.sym_keyboard_done);
				this.enterKey.label = null;
				break;
			case EditorInfo.IME_ACTION_GO:
				this.enterKey.icon = KeyboardUtils.getDrawableCache().getCachedDrawable(R.drawable.sym_keyboard_go);
				this.enterKey.label = null;
				break;
			case EditorInfo.IME_ACTION_NEXT:
				this.enterKey.icon = KeyboardUtils.getDrawableCache().getCachedDrawable(R.drawable.sym_keyboard_next);
				// Only the next action sets a text label; every other case clears it.
				this.enterKey.label = res.getText(R.string.label_next_key);
				break;
			case EditorInfo.IME_ACTION_SEARCH:
				this.enterKey.icon = res.getDrawable(R.drawable.sym_keyboard_search);
				this.enterKey.label = null;
				break;
			case EditorInfo.IME_ACTION_SEND:
				this.enterKey.icon = KeyboardUtils.getDrawableCache().getCachedDrawable(R.drawable.sym_keyboard_send);
				this.enterKey.label = null;
				break;
			case EditorInfo.IME_ACTION_PREVIOUS:
				this.enterKey.icon = KeyboardUtils.getDrawableCache().getCachedDrawable(R.drawable.sym_keyboard_next);
				this.enterKey.label = null;
				break;
			default:
				this.enterKey.icon = res.getDrawable(R.drawable.sym_keyboard_return);
				this.enterKey.label = null;
				break;
			}
			this.enterKey.updateIcon();
		}
	}

	/**
	 * Scans every code of every key, not just the first, and returns the first match in getKeys
	 * order, or null when none matches; keys with null codes are skipped.
	 */
	final KeyInfo findKeyByCode(int code) {
		List<Key> keys = getKeys();
		// Find a key by its key code
		for (Key key : keys) {
			if (key.codes != null) {
				for (int keyCode : key.codes) {
					if (keyCode == code)
						return (KeyInfo) key;
				}
			}
		}
		return null;
	}

}
