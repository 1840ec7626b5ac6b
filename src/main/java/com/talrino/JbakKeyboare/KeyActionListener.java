package com.talrino.JbakKeyboare;

import com.talrino.keyboard.KeyInfo;

/**
 * On-key action listener.
 */
public interface KeyActionListener {
	/**
	 * On key action.
	 * 
	 * @param keyInfo
	 *            the handled key
	 * @param code
	 *            the key code
	 * @param text
	 *            the key text
	 */
	void onKeyAction(KeyInfo keyInfo, int code, CharSequence text);

	/**
	 * On key state changed.
	 * 
	 * @param down
	 *            the key state
	 * @param keyInfo
	 *            the handled key
	 */
	void onKeyStateChanged(boolean down, KeyInfo keyInfo);
}
