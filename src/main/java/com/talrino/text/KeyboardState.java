package com.talrino.text;

/**
 * Press state of a keyboard view: 0 while no key has been handled, else the state the last key
 * set.
 */
public final class KeyboardState {
	private int state;

	public boolean isActive() {
		return state != 0;
	}

	public void setState(int state) {
		this.state = state;
	}
}
