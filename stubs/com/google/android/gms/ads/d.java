/*
 * Stand-in for the ad library (an outside library that no reachable registry serves): an ad request.
 * Ads are not rebuilt; it shows nothing.
 */
package com.google.android.gms.ads;

public final class d
{
	/** Test device id passed to the request builder */
	public static final String a = "test";

	d()
	{
	}
}
