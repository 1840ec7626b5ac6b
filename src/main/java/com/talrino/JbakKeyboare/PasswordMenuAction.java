/*
 * Runs the password menu entries for a candidate. item.payload must be an ExtendedSuggestion, and
 * item.lastValue selects the action. Changes are saved through ServiceJbKbd.updateClip, which also
 * refreshes the candidate bar.
 */
package com.talrino.JbakKeyboare;

import com.talrino.store.PasswordMasker;
import com.talrino.dict.ExtendedSuggestion;

final class PasswordMenuAction implements ActionHandler {
	@Override
	public void handle(int keycode, KeyItem item) {
		ExtendedSuggestion es = (ExtendedSuggestion) item.payload;
		// a typed password that is not saved yet carries no payload
		if (es.payload == null)
			es.payload = new PasswordMasker(es.word, null);
		
		// -1 clears the payload, 0 passes it decoded, 1 passes it as stored, and 2 opens the
		// password view. Other codes are ignored.
		switch ((int)item.lastValue) {
		case -1:
			es.payload = null;
			ServiceJbKbd.instance.updateClip(es, null);
			break;

		// The masker built above from the typed word guarantees that cases 0 and 1 always have a
		// payload to pass on.
		case 0:
			ServiceJbKbd.instance.updateClip(es, PasswordMasker.maskedPassword(es.payload));
			break;
		case 1:
			ServiceJbKbd.instance.updateClip(es, es.payload);
			break;

		case 2:
			KbdPopupMenu.showPasswordView(App.getContext(),es);
			break;
		default:
			break;
		}
	}
}
