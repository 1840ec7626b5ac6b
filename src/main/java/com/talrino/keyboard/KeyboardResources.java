/*
 * Holds the key-label flag bits in one shared instance. The bits are loaded from the preferences
 * when the class loads and are written back from the onChanged override. Readers ask for single
 * bits through hasFlag and isSwapped.
 */
package com.talrino.keyboard;

import android.content.Context;

import com.talrino.JbakKeyboare.AppPrefs;
import com.talrino.util.FlagSet;

/**
 * Key label settings kept in the preference "key_drawer_flags": flag 1 draws small and capital letters
 * with one font; the main label sits left 0x200, right 0x400 (else centre) and centre 0x10, bottom
 * 0x20 (else top), the small label left 0x40, centre 0x80 (else right) and centre 0x800, bottom
 * 0x1000 (else top); flag 2 swaps the axes the settings edit. Also gives the context keyboards
 * load their resources from.
 */
public final class KeyboardResources extends FlagSet {
	public static final KeyboardResources options = new KeyboardResources();

	private KeyboardResources() {
		super(AppPrefs.getKeyDrawerFlags());
	}

	public static KeyboardResources getInstance() {
		return options;
	}

	public static Context getContext(Context context) {
		return context;
	}

	public final boolean hasFlag(int flag) {
		return isSet(flag);
	}

	public final boolean isSwapped() {
		return isSet(2);
	}

	@Override
	public void onChanged(int oldValue) {
		// Saves the whole bit set, not just the changed flag, so the stored value always matches
		// the instance.
		AppPrefs.setKeyDrawerFlags(getBits());
	}
}
