/*
 * Item click listener that does nothing, so a multiple-choice ListView toggles checks without the
 * dialog's own item handling.
 */
package com.talrino.dlg;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

final class NoOpItemClickListener implements OnItemClickListener {
	NoOpItemClickListener() {}
	
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
	}
}
