package com.talrino.JbakKeyboare;

import com.talrino.util.SqlQuery;

final class ClipSaveAction implements ActionHandler {
	@Override
	public void handle(int keycode, KeyItem item) {
		// The clip's text is pasted first. Then the clipboard row matched by dat equal to lastValue
		// is updated with the current time.
		Database de = KeyboardUtils.getEditorInstance();
		ServiceJbKbd.instance.pasteText(de.getClipText(item.lastValue));
        
		SqlQuery qb = new SqlQuery("tClipbrd");
		qb.where().match("dat", item.lastValue)
		.update(de.db, android.support.v4.app.f.b(new Object[]{"dat", System.currentTimeMillis()}));
	}



}
