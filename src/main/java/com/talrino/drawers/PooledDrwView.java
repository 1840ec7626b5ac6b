/*
 * DrwView that returns itself to KeyboardDrawer.viewPool through recycle each time it leaves a
 * window.
 */
package com.talrino.drawers;

import android.content.Context;

final class PooledDrwView extends DrwView {
	PooledDrwView(Context context) {
		super(context);
	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		KeyboardDrawer.viewPool.recycle(null, this);
	}
}
