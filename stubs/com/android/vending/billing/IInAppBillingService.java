/*
 * Stand-in for the store's in-app billing service interface, an outside library that no reachable
 * registry serves. It answers unpaid: billing supported, nothing owned, nothing for sale. Only a
 * test's own call (adding to Stub.owned) makes it report a purchase.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface
{
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) throws RemoteException;

	class Stub extends Binder implements IInAppBillingService
	{
		/** Product ids reported as owned; empty unless a test fills it */
		public final ArrayList<String> owned = new ArrayList<String>();

		/** The binder itself when it is a stand-in, else a new stand-in */
		public static IInAppBillingService asInterface(IBinder binder)
		{
			// A null or foreign binder gives a new empty Stub in this stub, whereas the
			// AIDL-generated asInterface returns null for null and a proxy for a remote binder.
			return binder instanceof IInAppBillingService ? (IInAppBillingService) binder : new Stub();
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type)
		{
			return 0;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
		{
			ArrayList<String> data = new ArrayList<String>();
			for (String sku : owned)
				data.add("{\"productId\":\"" + sku + "\",\"packageName\":\"" + packageName + "\",\"purchaseState\":0}");
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", 0);
			bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned));
			bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			return bundle;
		}

		/** Nothing is for sale: no BUY_INTENT, response 4 (item unavailable) */
		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload)
		{
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", 4);
			return bundle;
		}
	}
}
