/*
 * Handles key actions from the keyboard preview in SetKbdActivity without involving the input
 * service. Layout keys call applyKeyboard on the activity, and the switch is then reported through
 * onKeyboardChanged.
 */
package com.talrino.JbakKeyboare;

import com.talrino.keyboard.KeyInfo;

final class PreviewKeyListener implements KeyActionListener
{
	private SetKbdActivity activity;
	
	PreviewKeyListener(SetKbdActivity parent)
	{
		activity = parent;
	}
	
	public final void onKeyAction(KeyInfo keyInfo, int actionId, CharSequence text)
	{
		// Action -1 resets the keys even when settingsType is 3; every other action is ignored
		// there.
		if(actionId == -1)
			activity.keyboardView.resetKeys();
		if(activity.settingsType != 3)
		{
			// Actions that switch the keyboard fall through to onKeyboardChanged; voice input and
			// -500 return without calling it.
			switch(actionId)
			{
			case -2:
				// If the host keyboard is not valid, the symbol key leaves symbol mode instead of
				// switching keyboards.
				if(!KeyboardUtils.isValidKeyboard(((ExtKeyboard)activity.keyboardView.getKeyboard()).host))
				{
					activity.keyboardView.setSymbolMode(false);
					return;
				}
				activity.applyKeyboard(Language.keyboardFor("symbol"));
				break;
			case -24:
				activity.applyKeyboard(Language.keyboardFor("smile"));
				break;
			case -20:
				activity.keyboardView.switchMode(true);
				break;
			case -25:
				activity.applyKeyboard(Language.keyboardFor("edittext"));
				break;
			case -501:
				VoiceRecognizer.getInstance().startVoiceInput();
				return;
			case -500:
				// -500 is forwarded as -10005, which KeyboardUtils.handleKeyCode treats as a no-op
				// that returns false.
				KeyboardUtils.handleKeyCode(-10005);
				return;
			default:
				break;
			}
			activity.onKeyboardChanged();
		}
	}
	
	public final void onKeyStateChanged(boolean down, KeyInfo keyInfo){}
}
