/*
 * Sets up process-wide state when the application starts and serves it through static getters. It
 * keeps the Application as a static instance, derives the shared pixel sizes from the display
 * density, and installs the logger and the crash handler. It also starts the preload task. Every
 * static getter except isDebug reads instance, so it works only after onCreate has run.
 */
package com.talrino.JbakKeyboare;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;

import com.talrino.dlg.DialogBuilder;
import com.talrino.util.DebugLog;
import com.talrino.util.TextBuilder;

/**
 * The application: holds the application Context, its Resources and strings, and the dp sizes
 * that the views share; installs the logger and the crash handler at start.
 */
public class App extends Application
{
	private static App instance;
	/** Display density in whole steps (1 on mdpi). */
	public static int scale = 1;
	public static int unitSize = 1;
	public static int lineWidth = 1;
	public static int gap = 2;
	public static int padding = 4;
	public static int iconPadding = 4;
	public static int titlePadding = 8;
	public static int defaultInset = 2;

	Thread.UncaughtExceptionHandler defaultHandler;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// instance is set first, because the getters called below (dp, isDebug) read it.
		instance = this;
		TextBuilder.setContext(this);
		DialogBuilder.setAppContext(this);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		scale = Math.max(1, Math.round(dm.density));
		// These sizes come from the exact density, not from scale: dp(4) at density 2.625 is
		// round(10.5) = 11.
		unitSize = dp(1);
		lineWidth = dp(2);
		gap = dp(2);
		padding = dp(4);
		iconPadding = dp(4);
		titlePadding = dp(8);
		defaultInset = dp(2);
		DebugLog.init(isDebug() ? DebugLog.enabledFlag : 0, new LogAdapter());
		// The handler in place before the replacement is kept in this field.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		new PreloadTask().start();
	}

	public static App getContext()
	{
		return instance;
	}

	public static Resources getRes()
	{
		return instance.getResources();
	}

	public static String getStr(int id)
	{
		return instance.getString(id);
	}

	public static int dp(int dp)
	{
		return Math.round(dp * getRes().getDisplayMetrics().density);
	}

	/** A colour given without alpha is made opaque. */
	public static int adjustColor(int color)
	{
		// 0x00ff0000 becomes 0xffff0000, so a fully transparent colour cannot be passed through
		// this method.
		return Color.alpha(color) == 0 ? color | 0xff000000 : color;
	}

	public static boolean hasPermissions(String[] permissions)
	{
		// An empty array counts as granted.
		for (String p : permissions)
			if (instance.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED)
				return false;
		return true;
	}

	public static boolean isDebug()
	{
		// The null check lets this method be called before onCreate, when it returns false.
		return instance != null && (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/** The gesture trail's recognised text is shown in debug builds. */
	public static boolean isGestureTextEnabled()
	{
		return isDebug();
	}
}
