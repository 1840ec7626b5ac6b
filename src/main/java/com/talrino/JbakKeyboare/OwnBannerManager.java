/*
 * Chooses between an ad banner from the ads library and the app's own banner in an activity's ad
 * container. Each construction raises a counter kept in prefs. show() displays the own banner when
 * that counter is a multiple of 20 and a certain package is not installed. Clicking the own banner
 * opens a dialog, and closing that dialog hides the banner again.
 */
package com.talrino.JbakKeyboare;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public final class OwnBannerManager 
{
	public OwnBannerManager(Activity act) 
	{
		activityHolder = new WeakReference<Activity>(act);
		// A negative counter is left untouched and stays negative; a counter of 19 becomes 20, so
		// the next show() picks the own banner.
		int count = AppPrefs.getInt("pref_owner_banner", 0);
		if (count >= 0)
			AppPrefs.setInt("pref_owner_banner", ++count);
	}

	private Activity getActivity()
	{
		return activityHolder != null ? (Activity) activityHolder.get() : null;
	}
	
    /**
     * Weak, so the manager does not keep a finished activity alive; every use checks getActivity()
     * for null first.
     */
    private WeakReference activityHolder;
	
	public final void show()
	{
		if (getActivity() == null)
			return;
		ViewGroup cont = (ViewGroup) getActivity().findViewById(R.id.adContainer);

		if (!KbdModeChecker.isAdFree())
		{
			int count = AppPrefs.getInt("pref_owner_banner", 0);
			if (count < 0)
				count = 1;
			// the own banner replaces the ad on every 20th count, unless the browser is already installed
			boolean showOwn = count >= 0 && count % 20 == 0;
			
			try {
				// Succeeds only when the package is installed; a missing package throws, which
				// leaves showOwn as computed above.
				App.getContext().getPackageManager().getPackageInfo("com.example.superbrowser", 0);
				showOwn = false;
			} catch (Throwable t) {
			}
			
			com.google.android.gms.ads.g adView = KbdModeChecker.getBannerView();
			if (adView != null)
			{
				cont.addView(adView, 0);
				View ownerView = getActivity().findViewById(R.id.own_banner);
				adView.setVisibility(showOwn ? View.GONE : View.VISIBLE);
				ownerView.setVisibility(showOwn ? View.VISIBLE : View.GONE);
				ownerView.setOnClickListener(new BrowserDialogListener(this));
			}
		}
	}

	/** After the banner's dialog: the own banner stays hidden */
	final void onDialogClosed()
	{
		View ownerView = getActivity() == null ? null : getActivity().findViewById(R.id.own_banner);
		if (ownerView != null)
			ownerView.setVisibility(View.GONE);
	}
}
