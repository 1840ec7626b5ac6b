/*
 * Handles the banner dialog buttons. Either choice stores -1 under "pref_owner_banner", and the
 * positive one also opens a store page. That page opens in a new task because it is started from
 * the application context. The manager is told the dialog closed in every case.
 */
package com.talrino.JbakKeyboare;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OwnerBannerClickListener implements DialogInterface.OnClickListener {

	private OwnBannerManager callback;

	OwnerBannerClickListener(OwnBannerManager cb) {
		callback = cb;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			AppPrefs.getOrOpenPrefs().edit().putInt("pref_owner_banner", -1)
					.commit();
			Uri uri = Uri
					.parse("https://market.android.com/details?id=com.example.webapp");
			try {
				App.getContext().startActivity(
						new Intent(Intent.ACTION_VIEW)
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
								.setData(uri));
			} catch (Throwable th) {
				th.printStackTrace();
			}
		} else
			AppPrefs.getOrOpenPrefs().edit().putInt("pref_owner_banner", -1)
					.commit();
		callback.onDialogClosed();
	}

}
