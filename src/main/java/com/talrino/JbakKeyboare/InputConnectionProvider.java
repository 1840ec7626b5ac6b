/*
 * Supplies InputConnectionHandler with input by asking the service for its current input
 * connection on every call, never keeping one.
 */
package com.talrino.JbakKeyboare;

import android.view.inputmethod.InputConnection;

final class InputConnectionProvider extends InputConnectionHandler
{
	private ServiceJbKbd service;
	
	InputConnectionProvider(ServiceJbKbd service)
	{
		this.service = service;
	}

	@Override
	public final InputConnection getInputConnection()
	{
		return service.getCurrentInputConnection();
	}

}
