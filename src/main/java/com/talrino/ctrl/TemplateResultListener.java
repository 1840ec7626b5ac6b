/*
 * Receives the template editor's result and adds it to the user set as a named entry; position -2
 * or a null item adds nothing.
 */
package com.talrino.ctrl;

import com.talrino.JbakKeyboare.ActionHandler;
import com.talrino.JbakKeyboare.KeyItem;
import com.talrino.store.NamedEntry;

final class TemplateResultListener implements ActionHandler {
	private UserSetEditor owner;
	private int kind;

	TemplateResultListener(UserSetEditor owner, int kind) {
		this.owner = owner;
		this.kind = kind;
	}

	@Override
	public final void handle(int position, KeyItem tpl) {
		if (position != -2 && tpl != null) {
			// Kind 1 gives a name like "$tpl:" plus the payload, any other kind "$txt:" plus it.
			String entryName = kind == 1 ? "$tpl" : "$txt";
			NamedEntry entry = new NamedEntry(entryName + ":"
					+ (String) tpl.payload, tpl.label);
			owner.addItem(entry);
		}
	}
}
