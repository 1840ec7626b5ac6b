/*
 * Stand-in for the ad library (an outside library that no reachable registry serves): the base ad view, a plain empty view
 * of a banner's height (50 dp).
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

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				resolveSize(Math.round(50 * getResources().getDisplayMetrics().density), heightMeasureSpec));
	}
}
