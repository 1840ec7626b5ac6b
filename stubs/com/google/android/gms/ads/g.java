/*
 * Stand-in for the ad library (an outside library that no reachable registry serves): the base ad view, a plain empty view.
 * Ads are not rebuilt; it shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class g extends View
{
	public g(Context context)
	{
		super(context);
	}
}
