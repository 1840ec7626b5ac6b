package com.talrino.JbakKeyboare;

import android.content.Context;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.TextInfo;
import android.view.textservice.TextServicesManager;

import java.util.Locale;

final class KeyActionHandler implements ActionHandler
{
	private static SpellCheckerSession session;

	@Override
	public final void handle(int key, KeyItem item)
	{
		// -10 runs the keyboard action, 21 spell-checks the current text, -11 closes the keyboard,
		// and everything else goes to handleKeyCode.
		if(key == -10)
		{
			KeyboardUtils.getKeyboardView().onKeyboardAction();
		}
		else if(21 == key)
		{
			ServiceJbKbd service = ServiceJbKbd.instance;
			TextServicesManager tsm = (TextServicesManager)service.getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE);
			if(tsm != null)
			{
				// Asks for at most 20 sentence suggestions per item; SpellCheckListener shows them
				// in the candidate bar. There is no session while no spell checker is enabled.
				// The previous press's session is closed before a new one is opened.
				if(session != null)
					session.close();
				session = tsm.newSpellCheckerSession(null, Locale.getDefault(), new SpellCheckListener(), true);
				if(session != null)
					session.getSentenceSuggestions(new TextInfo[]{new TextInfo(service.inputHandler.getBufferText())}, 20);
			}
		}
		else if(key == -11)
			ServiceJbKbd.closeKeyboard();
		else
			KeyboardUtils.handleKeyCode(key);
	}
}
