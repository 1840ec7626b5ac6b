/*
 * A list of languages whose filterByFlag clears and refills the list it is given, so each call
 * overwrites a reused buffer.
 */
package com.talrino.JbakKeyboare;

import java.util.ArrayList;

final class LanguageList extends ArrayList<Language> {

	public LanguageList() {
	}
	public LanguageList(Language... list) {
		for (int i = 0 ; i< list.length; i++) {
			add(list[i]);
		}
	}
	public final LanguageList filterByFlag(int flag, LanguageList list) {
		if (list == null)
			list = new LanguageList();
		else list.clear();
		for (Language l: this) {
			if (l.isFlagSet(flag))
				list.add(l);
		}
		return list;
	}

}
