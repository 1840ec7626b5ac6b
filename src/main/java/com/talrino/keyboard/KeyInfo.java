/*
 * Extends the framework key with a FlagSet, a tag and a KeyState, and moves auto-repeat out of the
 * framework into flag 1024 when the key is read from XML. perform sends the output text, or the
 * first long-press character, through a KeyActionListener. The static listener hears every press
 * and release of every key.
 */
package com.talrino.keyboard;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.RectF;
import android.inputmethodservice.Keyboard;

import com.talrino.JbakKeyboare.KeyActionListener;
import com.talrino.keys.KeyState;
import com.talrino.util.FlagSet;

/**
 * A keyboard key with flags (1024 repeats while held, 2048 marks a key whose action was already
 * sent by a repeat or long press), an optional tag and its drawing state.
 */
public class KeyInfo extends Keyboard.Key {
	/** Told about every press and release. */
	public static KeyActionListener listener;
	public final KeyState state = new KeyState(this);
	private final FlagSet flags = new FlagSet();
	public Object tag;

	public KeyInfo(Resources res, Keyboard.Row parent, int x, int y, XmlResourceParser parser) {
		super(res, parent, x, y, parser);
		// Keys built from a row alone skip this, so their repeatable value stays with the
		// framework.
		takeRepeat();
	}

	public KeyInfo(Keyboard.Row parent) {
		super(parent);
	}

	/**
	 * Repeating is done by KeyRepeatHandler, so the framework's own repeat is switched off.
	 */
	public final void takeRepeat() {
		setFlag(1024, repeatable);
		repeatable = false;
	}

	public final void setFlag(int flag, boolean value) {
		flags.setFlag(flag, value);
	}

	public final boolean hasFlag(int flag) {
		return flags.isSet(flag);
	}

	public final int getCode() {
		// A key without codes reports 0; otherwise it reports its first code.
		return codes == null || codes.length == 0 ? 0 : codes[0];
	}

	public static int getCode(KeyInfo key) {
		return key == null ? 0 : key.getCode();
	}

	public static void getRect(KeyInfo key, RectF rect) {
		if (key == null)
			rect.setEmpty();
		else
			rect.set(key.x, key.y, key.x + key.width, key.y + key.height);
	}

	public final String getText() {
		return text == null ? null : text.toString();
	}

	public final String getLabel() {
		return label == null ? null : label.toString();
	}

	/** The characters offered on long press. */
	public final String getAltLabel() {
		return popupCharacters == null ? null : popupCharacters.toString();
	}

	public final Object getTag() {
		return tag;
	}

	public final boolean hasLongPress() {
		// A key with a popup keyboard resource does not count, even when it has popup characters.
		return popupCharacters != null && popupCharacters.length() > 0 && popupResId == 0;
	}

	/**
	 * A key with output text sends it itself; returns false for other keys, which the caller
	 * sends by code.
	 */
	public final boolean perform(KeyActionListener handler, boolean longPress) {
		CharSequence out = longPress ? popupCharacters : text;
		if (handler == null || out == null || out.length() == 0)
			return false;
		// A long press sends only the first popup character and no text, while a tap sends the
		// whole text with character 0.
		handler.onKeyAction(this, longPress ? out.charAt(0) : 0, longPress ? null : out);
		return true;
	}

	/** Tints the icon with the current skin's key text colour. */
	public final void updateIcon() {
		android.text.TextPaint paint = com.talrino.JbakKeyboare.KeyboardUtils.getDrawableCache().textPaint;
		if (icon != null && paint != null) {
			// mutate keeps the tint from reaching other users of the same drawable.
			icon = icon.mutate();
			icon.setColorFilter(android.support.v4.app.f.c(paint.getColor()));
		}
	}

	@Override
	public void onPressed() {
		super.onPressed();
		// The listener is static, so one listener hears every key.
		if (listener != null)
			listener.onKeyStateChanged(true, this);
	}

	@Override
	public void onReleased(boolean inside) {
		super.onReleased(inside);
		if (listener != null)
			listener.onKeyStateChanged(false, this);
	}
}
