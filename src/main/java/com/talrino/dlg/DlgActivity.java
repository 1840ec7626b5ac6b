/*
 * Passes dialogs and permission requests to an activity through static fields: callers store a
 * builder or the permission state, and the activity picks it up. The permission path runs
 * requestPermissions, then handleButtonClick for the dialog's button, then
 * onRequestPermissionsResult, and reportPermissions tells the caller once. Only one request can be
 * pending at a time, since a new one overwrites the fields.
 */
package com.talrino.dlg;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.talrino.JbakKeyboare.App;

import java.util.ArrayList;

/**
 * Hosts a DialogBuilder shown from a context that is no activity, such as the input method, and
 * asks for permissions on behalf of such callers.
 */
public class DlgActivity extends Activity {
	static DialogBuilder pendingBuilder;
	private static String[] pendingPermissions;
	private static ButtonCallback permissionCallback;
	private static DialogBuilder permissionDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The builder is taken and cleared at once, so an activity created with nothing pending
		// finishes instead of showing a builder twice.
		DialogBuilder builder = pendingBuilder;
		pendingBuilder = null;
		if (builder == null) {
			finish();
			return;
		}
		builder.attachActivity(this);
	}

	/**
	 * The permissions that are not granted, or null when all are.
	 */
	public static String[] filterNotGranted(String... permissions) {
		ArrayList<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			// Each permission is checked alone so that every missing one is listed; with none
			// given the result is null.
			if (!App.hasPermissions(new String[] { permission }))
				missing.add(permission);
		}
		return missing.isEmpty() ? null : missing.toArray(new String[missing.size()]);
	}

	/**
	 * Explains why with message, then asks for the permissions; the neutral button opens the app
	 * details. The callback gets -1 when all are granted and -2 when not.
	 */
	public static void requestPermissions(Object message, int appDetailsLabel, int okLabel, ButtonCallback callback,
			String[] permissions) {
		pendingPermissions = permissions;
		permissionCallback = callback;
		permissionDialog = DialogBuilder.create(App.getContext(), message, 3).setCallback(new ActivityClickRelay())
				.setFlag(DialogBuilder.keepActivityFlag);
		permissionDialog.set(Byte.valueOf((byte) 3), Integer.valueOf(okLabel));
		permissionDialog.set(Byte.valueOf((byte) 22), Integer.valueOf(appDetailsLabel));
		permissionDialog.show();
	}

	static void handleButtonClick(DlgActivity activity, int which) {
		if (activity == null)
			return;
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// The activity stays open here; the framework answers through
			// onRequestPermissionsResult, which reports and finishes.
			activity.requestPermissions(pendingPermissions, 1);
			return;
		}
		if (which == DialogInterface.BUTTON_NEUTRAL)
			activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					Uri.fromParts("package", activity.getPackageName(), null)));
		else
			reportPermissions(DialogInterface.BUTTON_NEGATIVE);
		activity.finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
		// An empty result counts as denied, because granted starts false.
		boolean granted = results.length > 0;
		for (int result : results)
			granted &= result == PackageManager.PERMISSION_GRANTED;
		reportPermissions(granted ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
		finish();
	}

	private static void reportPermissions(int which) {
		ButtonCallback callback = permissionCallback;
		// Clearing the callback first means it is called at most once per request.
		permissionCallback = null;
		if (callback != null)
			callback.onButtonClick(which, permissionDialog);
	}
}
