/*
 * Stand-in for the ad library (an outside library that no reachable registry serves): an ad size.
 * Ads are not rebuilt; it shows nothing.
 */
package com.google.android.gms.ads;

public final class f
{
	/** Banner size */
	public static final f b = new f();

	private f()
	{
	}
}
