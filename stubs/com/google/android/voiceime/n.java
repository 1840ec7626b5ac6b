/*
 * Replacement for the voice input trigger library (an outside library that no reachable registry
 * serves): finds an enabled input method with a voice subtype through InputMethodManager and
 * switches the keyboard to it.
 */
package com.google.android.voiceime;

import android.database.ContentObserver;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

public final class n
{
	private final InputMethodService service;
	private String imeId;
	private InputMethodSubtype subtype;
	private ContentObserver observer;

	public n(InputMethodService service)
	{
		this.service = service;
		find();
	}

	private void find()
	{
		imeId = null;
		subtype = null;
		InputMethodManager imm = (InputMethodManager) service.getSystemService(InputMethodService.INPUT_METHOD_SERVICE);
		if (imm == null)
			return;
		for (InputMethodInfo info : imm.getEnabledInputMethodList())
			for (int i = 0; i < info.getSubtypeCount(); i++)
				if ("voice".equals(info.getSubtypeAt(i).getMode()) && !info.getPackageName().equals(service.getPackageName()))
				{
					imeId = info.getId();
					subtype = info.getSubtypeAt(i);
					return;
				}
	}

	/** Registers the callback, told when the enabled input methods change */
	public final void a(final p callback)
	{
		observer = new ContentObserver(new Handler(Looper.getMainLooper()))
		{
			@Override
			public void onChange(boolean selfChange)
			{
				find();
				callback.a();
			}
		};
		service.getContentResolver().registerContentObserver(
				Settings.Secure.getUriFor(Settings.Secure.ENABLED_INPUT_METHODS), false, observer);
	}

	/** Whether an enabled voice input method is there */
	public final boolean a()
	{
		return imeId != null;
	}

	/** Switches to the voice input method */
	public final void b()
	{
		if (imeId != null)
			service.switchInputMethod(imeId, subtype);
	}

	/** On start of input: looks for the voice input method again */
	public final void c()
	{
		find();
	}

	/** Unregisters the callback */
	public final void d()
	{
		if (observer != null)
			service.getContentResolver().unregisterContentObserver(observer);
		observer = null;
	}
}
