/*
 * A callback-less background task that preloads ItemCache and then ItemSet.
 */
package com.talrino.JbakKeyboare;

import com.talrino.items.ItemCache;
import com.talrino.items.ItemSet;

final class PreloadTask extends BackgroundTask
{
	PreloadTask() {
		super(null);
	}

	@Override
	public final void doWork() {
		ItemCache.preload();
		ItemSet.preload();
	}
}
