/*
 * Sets the owner setting's vertical-type flag to whether the result equals Integer 1; onResult
 * needs an owner from the SettingItem constructor.
 */
package com.talrino.JbakKeyboare;

public final class SetFlagCallback extends ResultCallback {

	SetFlagCallback(SettingItem settingItem) {
		this();
		owner = settingItem;
	}

	public SetFlagCallback() {
	}

	private SettingItem owner;

	@Override
	public final int onResult(Object result) {
		owner.activity.verticalTypes.setFlag(owner.type,
				Integer.valueOf(1).equals(result));		
		return 1;
	}

}
