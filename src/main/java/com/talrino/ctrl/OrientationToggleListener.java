package com.talrino.ctrl;

import android.view.View;

final class OrientationToggleListener implements View.OnClickListener {
	private MagicLinearLayout layout;

	OrientationToggleListener(MagicLinearLayout layout) {
		this.layout = layout;
	}

	@Override
	public final void onClick(View view) {
		// Flips orientation between 0 and 1 on every click.
		layout.setOrientation(layout.getOrientation() == 0 ? 1 : 0);
	}
}
