/*
 * Handles a word menu choice by its lastValue: either a new suggestion is added, or the payload
 * suggestion gets a priority and is applied through ServiceJbKbd.
 */
package com.talrino.JbakKeyboare;

import com.talrino.dict.Suggestion;

final class WordMenuAction implements ActionHandler{
	@Override
	public void handle(int keycode, KeyItem item) {
		Suggestion suggestion = (Suggestion) item.payload;
		// A non-negative value adds the label as a new suggestion at index 0.
		if(item.lastValue >= 0){
			ServiceJbKbd.instance.addSuggestion(new Suggestion(item.label, 1, 5), 0);
		}
		else{
			// Negative codes set userPriority. An unknown code leaves it unchanged but still applies
			// it.
			switch ((int)item.lastValue) {
			// Priorities from high to low: -10004 gives 200, -10002 gives 100, -10003 gives 1 and
			// -10001 gives 0.
			case -10004:
				suggestion.userPriority = 200;
				break;
			case -10002:
				suggestion.userPriority = 100;
				break;
			case -10003:
				suggestion.userPriority = 1;
				break;
			case -10001:
				suggestion.userPriority = 0;
				break;
			}
			ServiceJbKbd.applySuggestion(suggestion);
		}
	}
}
