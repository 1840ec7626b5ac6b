/*
 * Drives key repetition and long presses on the keyboard view through delayed Handler messages.
 * scheduleRepeat posts message 6 carrying the pressed KeyInfo, and each delivery fires the key's
 * action and schedules the next one until the key is released or leaves the current layout.
 * Message 7 carries a key for a long press, and message 5 forwards its arg1 to the view. Delays
 * are read from shared preferences at construction. The constructor also publishes the instance
 * statically and probes hidden KeyboardView members by reflection.
 */
package com.talrino.JbakKeyboare;

import android.content.SharedPreferences;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.talrino.keyboard.KeyInfo;
import com.talrino.util.MessageListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class KeyRepeatHandler extends Handler implements MessageListener {
	/**
	 * Delay before a long press, ms
	 */
	public int longPressDelay = 500;
	/**
	 * Delay before the first key repeat, ms
	 */
	private int firstRepeatDelay = 400;
	/**
	 * Delay between the following key repeats, ms
	 */
	private int nextRepeatDelay = 0;
	private JbKbdView keyboardView;

	public KeyRepeatHandler(JbKbdView view) {
		instance = this;
		keyboardView = view;
		reflectionOk = initReflection();
		loadPrefs();
	}

	final void loadPrefs() {
		SharedPreferences p = AppPrefs.getOrOpenPrefs();
		longPressDelay = p.getInt("int_long_press", 500);
		firstRepeatDelay = p.getInt("int_first_repeat", 400);	
		nextRepeatDelay = p.getInt("int_next_repeat", 50);
	}
	private Method showKeyMethod;
	private Method repeatKeyMethod;
	private Method openPopupMethod;
	public boolean reflectionOk;
	public static KeyRepeatHandler instance;
	/**
	 * Looks up three declared KeyboardView methods and reads this view's mPreviewText field; any
	 * missing member or access error yields false, which the constructor keeps in reflectionOk.
	 */
	private boolean initReflection() {
		try {
			showKeyMethod = KeyboardView.class.getDeclaredMethod("showKey", int.class);
			repeatKeyMethod = KeyboardView.class.getDeclaredMethod("repeatKey");
			openPopupMethod = KeyboardView.class.getDeclaredMethod("openPopupIfRequired",MotionEvent.class);
			openPopupMethod.setAccessible(true);
			repeatKeyMethod.setAccessible(true);
			showKeyMethod.setAccessible(true);
			Field field = KeyboardView.class.getDeclaredField("mPreviewText");
			field.setAccessible(true);
			field.get(keyboardView);
		}
		catch(Throwable th) {
			return false;
		}
		return true;
	}
	@Override
	public final void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case 5:
				keyboardView.onMessage(msg.arg1);
				break;
			case 6:
				KeyInfo repeated = (KeyInfo) msg.obj;
				// Repeat only while the key is pressed and still on the keyboard
				if (repeated != null && repeated.pressed) {
					// Identity check against the current layout's keys, so a key belonging to a
					// replaced layout stops repeating.
					for (Keyboard.Key k : ((KeyboardLayout) keyboardView.getKeyboard()).getKeys()) {
						if (k == repeated) {
							repeated.setFlag(2048, true);
							keyboardView.feedback
									.perform(3);
							keyboardView.repeatingKey = repeated;
							if (keyboardView.repeatingKey != null
									&& keyboardView.keyHandler != null) {
								keyboardView.keyHandler.onKeyAction(repeated, repeated.getCode(), null);
							}
							// Later repeats use nextRepeatDelay; the chain ends at the first
							// delivery that finds the key no longer pressed.
							scheduleRepeat(repeated, false);
							break;
						}
					}
				}
				break;
			case 7:
				KeyInfo key = (KeyInfo) msg.obj;
				if (key != null) {
					key.setFlag(2048, true);
					if (key.pressed) { // At other case we just skip
						keyboardView.onLongPress(key);
					}
				}
				break;

			default:
				break;
			}
		} catch (Throwable th) {
			KeyboardUtils.logError(th);
		}
		return;
	}

	public final void scheduleRepeat(KeyInfo key, boolean firstRepeat) {
		sendMessageDelayed(obtainMessage(6, key),
				firstRepeat ? firstRepeatDelay : nextRepeatDelay);
	}

	@Override
	public void onMessage(int id) {

	}

}
