/*
 * Connects the billing service for KbdModeChecker. On connect it wraps the binder as an
 * IInAppBillingService, stores it in the owner's billingService field and then calls
 * KbdModeChecker.onServiceBound; on disconnect it clears that field.
 */
package com.talrino.JbakKeyboare;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

final class BillingServiceConnection implements ServiceConnection
{
	private KbdModeChecker	owner;
	
	BillingServiceConnection(KbdModeChecker owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onServiceDisconnected(ComponentName paramComponentName)
	{
		owner.billingService = null;
	}

	@Override
	public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
	{
		owner.billingService = IInAppBillingService.Stub.asInterface(paramIBinder);
		KbdModeChecker.onServiceBound();
	}

}
