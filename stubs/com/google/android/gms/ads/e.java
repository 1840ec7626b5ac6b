/*
 * Stand-in for the ad library (an outside library that no reachable registry serves): the ad request builder.
 * Ads are not rebuilt; it shows nothing.
 */
package com.google.android.gms.ads;

public final class e
{
	public final e b(String testDevice)
	{
		return this;
	}

	public final d a()
	{
		return new d();
	}
}
