/*
 * Pool factory that counts each new view in KeyboardDrawer.viewCount, logs the total and builds a
 * PooledDrwView.
 */
package com.talrino.drawers;

import com.talrino.JbakKeyboare.App;
import com.talrino.util.DebugLog;
import com.talrino.util.FloatPool;

final class DrwViewFactory extends FloatPool {
	DrwViewFactory(Class type) {
		super(type);
	}

	@Override
	public final Object create() {
		KeyboardDrawer.viewCount++;
		DebugLog.log("DrwView count: views = " + KeyboardDrawer.viewCount);
		return new PooledDrwView(App.getContext());
	}
}
