/*
 * Opens the keyboard settings screen for the language held in the clicked view's tag, passing 5
 * under "sa" and the language code under "sl"; a failed launch is logged and not thrown.
 */
package com.talrino.JbakKeyboare;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

final class LangItemClickListener implements View.OnClickListener {

	private LangSetActivity activity;

	LangItemClickListener(LangSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Language lang = (Language) v.getTag();
		try {
			Intent i = new Intent(Intent.ACTION_VIEW)
					.setComponent(
							new ComponentName(v.getContext(),
									SetKbdActivity.class))
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.putExtra("sa", 5).putExtra("sl", lang.code);
			activity.startActivity(i);
		} catch (Throwable th) {
			KeyboardUtils.logError(th);
		}
	}
}
