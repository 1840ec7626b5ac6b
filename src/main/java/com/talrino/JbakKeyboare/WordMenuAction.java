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
			// Negative codes set showTime. An unknown code leaves it unchanged but still applies
			// it.
			switch ((int)item.lastValue) {
			case -10004:
				suggestion.showTime = 200;
				break;
			case -10002:
				suggestion.showTime = 100;
				break;
			case -10003:
				suggestion.showTime = 1;
				break;
			case -10001:
				suggestion.showTime = 0;
				break;
			}
			ServiceJbKbd.applySuggestion(suggestion);
		}
	}
}
