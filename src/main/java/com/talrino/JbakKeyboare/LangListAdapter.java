/*
 * Backs the language list: each row is bound to the language at the same position in
 * Language.all(), with a checkbox that enables it and a button that opens its keyboard choices
 * through the activity's click listener. getItem and getItemId return placeholders, so rows reach
 * their language through view tags.
 */
package com.talrino.JbakKeyboare;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.talrino.util.ViewUtils;

final class LangListAdapter extends BaseAdapter  {
	private CompoundButton.OnCheckedChangeListener checkListener = new LangCheckListener();
	private LangSetActivity activity;
	private int layoutRes = R.layout.lang_list_item;
	public LangListAdapter(LangSetActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final int getCount() {
		return Language.all().size();
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = activity.getLayoutInflater().inflate(layoutRes, null);
		Language lang = Language.all().get(position);
		CheckBox check= (CheckBox) convertView.findViewById(R.id.checkbox);
		check.setText(lang.label());
		check.setTag(lang);
		// Fixed languages still show their enabled state but cannot be toggled.
		check.setEnabled(!lang.isFlagSet(Language.flagFixed));
		check.setChecked(lang.isFlagSet(Language.flagEnabled));
		check.setOnCheckedChangeListener(checkListener);
		View button = convertView.findViewById(R.id.button);
		button.setOnClickListener(activity.itemClickListener);
		int keyboards = 0;
		for (int i = Language.assetType; i <= Language.kbdAllType; i++) {
			keyboards+=lang.countOf((byte)i);
		}
		// The button appears only when more than one keyboard is available; a kbd.all entry adds
		// TextFormat.totalWidth() keyboards, so one such entry can already be enough.
		ViewUtils.setVisible(keyboards > 1, button);
		button.setTag(lang);
		return convertView;
	}

}
