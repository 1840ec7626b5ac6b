package com.talrino.JbakKeyboare;

import com.talrino.util.SqlQuery;

final class ClipSaveAction implements ActionHandler {
	@Override
	public void handle(int keycode, KeyItem item) {
		// The clip's text is pasted first. Then the clipboard row matched by dat equal to lastValue
		// is updated with the current time.
		Database database = KeyboardUtils.getEditorInstance();
		ServiceJbKbd.instance.pasteText(database.getClipText(item.lastValue));
        
		SqlQuery query = new SqlQuery("tClipbrd");
		query.where().match("dat", item.lastValue)
		.update(database.db, android.support.v4.app.f.b(new Object[]{"dat", System.currentTimeMillis()}));
	}



}
