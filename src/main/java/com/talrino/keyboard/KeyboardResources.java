package com.talrino.keyboard;

import android.content.Context;

import com.talrino.JbakKeyboare.AppPrefs;
import com.talrino.util.FlagSet;

/**
 * Key label settings kept in the preference "key_drawer_flags": flag 1 draws small and capital letters
 * with one font, flag 2 swaps the axes of the main and small label alignment. Also gives the
 * context keyboards load their resources from.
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
		AppPrefs.setKeyDrawerFlags(getBits());
	}
}
