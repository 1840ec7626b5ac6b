/*
 * Stand-in for the ad library (an outside library that no reachable registry serves): the banner ad view; loading, pausing, resuming and destroying do nothing.
 * Ads are not rebuilt; it shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class j extends g
{
	public j(Context context)
	{
		super(context);
	}

	/** Ad unit id */
	public final void a(String unitId)
	{
	}

	public final void a(f size)
	{
	}

	/** Loads an ad */
	public final void a(d request)
	{
	}

	/** Resumes */
	public final void a()
	{
	}

	/** Pauses */
	public final void b()
	{
	}

	/** Destroys */
	public final void d()
	{
	}
}
