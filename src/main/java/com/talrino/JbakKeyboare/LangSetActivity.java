/*
 * Builds its screen in code as a ListView filled by a LangListAdapter bound to this activity.
 * itemClickListener is created with the activity at construction, before onCreate runs.
 */
package com.talrino.JbakKeyboare;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

/**
 * Every language the keyboard finds, each with a checkbox that enables it and a button that opens
 * its layout settings.
 */
public class LangSetActivity extends Activity
{
	View.OnClickListener itemClickListener = new LangItemClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ListView list = new ListView(this);
		list.setAdapter(new LangListAdapter(this));
		setContentView(list);
	}
}
