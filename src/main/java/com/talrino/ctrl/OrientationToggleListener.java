/*
 * Click handler that flips a MagicLinearLayout between orientations; any orientation other than
 * horizontal becomes horizontal.
 */
package com.talrino.ctrl;

import android.view.View;
import android.widget.LinearLayout;

final class OrientationToggleListener implements View.OnClickListener {
	private MagicLinearLayout layout;

	OrientationToggleListener(MagicLinearLayout layout) {
		this.layout = layout;
	}

	@Override
	public final void onClick(View view) {
		// Flips between horizontal and vertical on every click.
		layout.setOrientation(layout.getOrientation() == LinearLayout.HORIZONTAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
	}
}
