/*
 * Checks in-app purchases off the UI thread, then settles the keyboard mode on it. The background
 * step loads purchases only when isBillingSupported(3, ..., "inapp") returns 0, and any exception
 * is printed while onPostExecute still runs. There, with no full version and no purchase data the
 * default mode is set. A pending purchase then starts if still connected, otherwise notifyFinished
 * is called.
 */
package com.talrino.JbakKeyboare;

import android.os.AsyncTask;

final class InAppPurchaseCheckTask extends AsyncTask<Void, Void, Void> {
	
	@Override
	protected final Void doInBackground(Void[] v)
	{
		return queryPurchases();
	}
	
	@Override
	protected final void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		if (!KbdModeChecker.isFullVersion() && KbdModeChecker.purchaseData == null) 
		{
			KbdModeChecker.setDefaultMode();
		}
		
		KbdModeChecker.instance.onCheckComplete();
		if (KbdModeChecker.pendingItem != null && KbdModeChecker.isConnected()) {
			KbdModeChecker.startPurchase(KbdModeChecker.pendingItem, KbdModeChecker.pendingRequest);
		}
		else
		{
			KbdModeChecker.notifyFinished();
		}
	}
	
	private static Void queryPurchases()
	{
		try {
			boolean flag = KbdModeChecker.instance.billingService.isBillingSupported(3, KbdModeChecker.getPackage(), "inapp") == 0;
			if (flag)
			{
				KbdModeChecker.loadPurchases();
				if(!KbdModeChecker.isFullVersion())
					KbdModeChecker.checkOwnedItems();
			}
			else
			{
				KbdModeChecker.onBillingNotSupported();
			}
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
		return null;
	}

}
