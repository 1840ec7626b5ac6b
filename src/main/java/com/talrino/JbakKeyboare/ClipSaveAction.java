package com.talrino.JbakKeyboare;

import com.talrino.utils.SimpleQueryBuilder;

final class ClipSaveAction implements ActionHandler {
	@Override
	public void handle(int keycode, KeyItem item) {
		// The label is pasted first. Then the clipboard row matched by dat equal to lastValue is
		// updated with the current time.
		ServiceJbKbd.instance.pasteText(item.label);
        
		Database de = KeyboardUtils.getEditorInstance();
		SimpleQueryBuilder qb = new SimpleQueryBuilder("tClipbrd");
		qb.where().eq("dat", item.lastValue)
		.update(de.db, android.support.v4.app.f.b(new Object[]{"dat", System.currentTimeMillis()}));
	}



}
