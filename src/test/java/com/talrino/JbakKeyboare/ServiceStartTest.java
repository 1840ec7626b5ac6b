/*
 * Checks that App's context is the Robolectric application, and that a service built by
 * Robolectric creates an input view holding a JbKbdView that has a keyboard loaded and is the one
 * held in JbKbdView.instance.
 */
package com.talrino.JbakKeyboare;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceStartTest
{
	@Test
	public void serviceCreatesInputViewWithKeyboard()
	{
		assertSame(RuntimeEnvironment.getApplication(), App.getContext());
		ServiceJbKbd service = Robolectric.buildService(ServiceJbKbd.class).create().get();
		// onCreateInputView is called directly, with no editor bound.
		View view = service.onCreateInputView();
		JbKbdView keyboard = view.findViewById(R.id.keyboard);
		assertNotNull(keyboard);
		assertNotNull(keyboard.getKeyboard());
		assertSame(keyboard, JbKbdView.instance);
	}
}
