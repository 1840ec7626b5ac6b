/*
 * Answers whether the full version is owned, from a flag that starts false and is set only by
 * checkOwnedItems. isFullVersion and the questions built on it call bind, which binds the billing
 * service once through BillingServiceConnection; onServiceBound then starts
 * InAppPurchaseCheckTask. loadPurchases fills purchaseData from the service, and checkOwnedItems
 * must run after it because it reads that field. notifyFinished clears billingService and unbinds,
 * so a purchase can start only while the service is still bound.
 */
package com.talrino.JbakKeyboare;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.talrino.util.DebugLog;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The purchase check. The first question binds the store's billing service; once it is bound
 * InAppPurchaseCheckTask asks it what the user owns. Until the service reports the full version
 * every answer is the unpaid one: ads, at most 2 saved passwords, no user sets in the menus.
 */
final class KbdModeChecker
{
	/** The product that makes the full version */
	private static final String FULL_VERSION = "full_version";
	/**
	 * Set before binding and never cleared, so a bind that throws is not tried again.
	 */
	static KbdModeChecker instance;
	/** The purchase data of the full version as the service reported it, null when not owned */
	static String purchaseData;
	/** A purchase asked for before the check finished */
	static String pendingItem;
	static int pendingRequest;
	private static boolean fullVersion;
	IInAppBillingService billingService;
	private BillingServiceConnection connection = new BillingServiceConnection(this);

	/** Binds the billing service once: when the keyboard or the settings start, or a check is first asked for */
	static void bind()
	{
		Context context = App.getContext();
		// Without a context nothing is bound and instance stays null, so a later call tries again.
		if (instance != null || context == null)
			return;
		instance = new KbdModeChecker();
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		try {
			context.bindService(intent, instance.connection, Context.BIND_AUTO_CREATE);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	static boolean isFullVersion()
	{
		bind();
		// This stays false until a check completes, so the first answers are the unpaid ones.
		return fullVersion;
	}

	static boolean isAdFree()
	{
		return isFullVersion();
	}

	/** More than 2 saved passwords */
	static boolean isUnlimited()
	{
		return isFullVersion();
	}

	/** User sets outside the legacy layout */
	static boolean isActive()
	{
		return isFullVersion();
	}

	static boolean isConnected()
	{
		return instance != null && instance.billingService != null;
	}

	static String getPackage()
	{
		return App.getContext().getPackageName();
	}

	static void onServiceBound()
	{
		new InAppPurchaseCheckTask().execute();
	}

	/** Takes the purchase data of the full version from the service */
	static void loadPurchases() throws Exception
	{
		purchaseData = null;
		// Asks with API version 3 for in-app items; any nonzero response code leaves purchaseData
		// null.
		Bundle owned = instance.billingService.getPurchases(3, getPackage(), "inapp", null);
		if (owned.getInt("RESPONSE_CODE") != 0)
			return;
		ArrayList<String> items = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
		ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		// The two lists are paired by index; if the product appears more than once, the data of
		// its last entry is kept.
		for (int i = 0; items != null && data != null && i < items.size(); i++)
			if (FULL_VERSION.equals(items.get(i)))
				purchaseData = data.get(i);
	}

	/** The full version when its purchase data says it is purchased (state 0) */
	static void checkOwnedItems() throws Exception
	{
		// A missing purchaseState counts as -1, which is not purchased; malformed data throws and
		// leaves fullVersion as it was.
		fullVersion = purchaseData != null && new JSONObject(purchaseData).optInt("purchaseState", -1) == 0;
	}

	static void onBillingNotSupported()
	{
		purchaseData = null;
	}

	static void setDefaultMode()
	{
		fullVersion = false;
	}

	final void onCheckComplete()
	{
		DebugLog.log("Billing", "full version: " + fullVersion);
	}

	/** Opens the store's purchase page for item, when the service offers one */
	static void startPurchase(String item, int request)
	{
		pendingItem = null;
		try {
			// request is sent as the payload string; any failure is printed, and the service is
			// released afterwards all the same.
			Bundle buy = instance.billingService.getBuyIntent(3, getPackage(), item, "inapp", String.valueOf(request));
			PendingIntent intent = buy.getParcelable("BUY_INTENT");
			if (intent != null)
				App.getContext().startIntentSender(intent.getIntentSender(), null,
						Intent.FLAG_ACTIVITY_NEW_TASK, Intent.FLAG_ACTIVITY_NEW_TASK, 0);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		notifyFinished();
	}

	/** The check is over: the service is released */
	static void notifyFinished()
	{
		// After this, billingService is null and isConnected answers false, so a second call does
		// nothing.
		if (instance == null || instance.billingService == null)
			return;
		instance.billingService = null;
		App.getContext().unbindService(instance.connection);
	}

	/** The ad banner of the preferences screen */
	static com.google.android.gms.ads.g getBannerView()
	{
		return new com.google.android.gms.ads.g(App.getContext());
	}
}
