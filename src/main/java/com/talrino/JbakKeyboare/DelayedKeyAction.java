/*
 * A repeating task that, on each tick, passes the stored key code to the service's processKey.
 */
package com.talrino.JbakKeyboare;

import com.talrino.ctrl.RepeatingTask;

final class DelayedKeyAction extends RepeatingTask
{
	private ServiceJbKbd context;
	private int keyCode;
	DelayedKeyAction(ServiceJbKbd context, int keyCode)
	{
		super(0,500);
		this.context = context;
		this.keyCode = keyCode;
	}
	@Override
	public final void tick()
	{
		context.processKey(keyCode);
	}
}
