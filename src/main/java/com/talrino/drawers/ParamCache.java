package com.talrino.drawers;

import com.talrino.util.FlagMap;

/**
 * Per-drawer map from type codes to built drawers, filled by getDrawer.
 */
final class ParamCache extends FlagMap {

	@Override
	public final String getTypeName() {
		return "PARAM_";
	}

}
