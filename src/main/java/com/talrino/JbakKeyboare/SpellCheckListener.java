package com.talrino.JbakKeyboare;

import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;

import com.talrino.util.DebugLog;

/**
 * Receives spell checker results and writes them to the debug log. Nothing is applied to the
 * input.
 */
final class SpellCheckListener implements SpellCheckerSession.SpellCheckerSessionListener
{
	@Override
	public void onGetSuggestions(SuggestionsInfo[] aryResults)
	{
		DebugLog.log("Suggest", "Suggestions:" + aryResults.toString());
	}
	@Override
	public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] aryResultsSentence)
	{
		DebugLog.log("Suggest", "Suggestions:" + aryResultsSentence.toString());
	}
}
