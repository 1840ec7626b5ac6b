package com.talrino.dlg;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter that records row views and checks the preset positions of a multi-choice list.
 */
final class ChoiceAdapter extends ArrayAdapter {
	private ArrayList checkedPositions;
	private DialogBuilder builder;
	
	ChoiceAdapter(DialogBuilder dialogBuilder, Context context, int resource, List items) {
		super(context, resource, items);
		this.builder = dialogBuilder;
		// Option 19 is taken out of the builder, so the preset checks are applied by this adapter
		// only.
		this.checkedPositions = DialogBuilder.toPositions(this.builder
				.removeValue(Byte.valueOf((byte) 19)));
	}
	
	@Override
	public final boolean isEnabled(int position) {
		// Every row is clickable.
		return true;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// The latest view for each position is kept in viewState, and event 6 fires on every row
		// bind, including recycled ones. A preset check is applied at the row's first bind only,
		// so a later bind keeps what the user changed.
		this.builder.viewState.set(Integer.valueOf(position), view);
		if (this.builder.getType() == 4) {
			if (this.checkedPositions != null) {
				if (this.checkedPositions.remove(Integer.valueOf(position))) {
					((AbsListView) parent).setItemChecked(position, true);
				}
			}
		}
		this.builder.notifyListeners((byte) 6);
		return view;
	}
}
