/*
 * Turns spell checker results into candidate-bar items. Both callbacks flatten their
 * SuggestionsInfo entries into one list, with sentence results read one sentence at a time. Each
 * suggested word is wrapped as a Suggestion with arguments 1 and 5, and the list is handed to
 * show.
 */
package com.talrino.JbakKeyboare;

import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;

import com.talrino.dict.Suggestion;
import com.talrino.util.DebugLog;
import com.talrino.util.WeakValue;

/**
 * Shows the spell checker's suggestions in the candidate bar, where a tap picks one.
 */
final class SpellCheckListener implements SpellCheckerSession.SpellCheckerSessionListener
{
	@Override
	public void onGetSuggestions(SuggestionsInfo[] aryResults)
	{
		ObjectList list = new ObjectList();
		for (SuggestionsInfo info : aryResults)
			addAll(list, info);
		show(list);
	}
	@Override
	public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] aryResultsSentence)
	{
		ObjectList list = new ObjectList();
		for (SentenceSuggestionsInfo s : aryResultsSentence)
			for (int i = 0; i < s.getSuggestionsCount(); i++)
				addAll(list, s.getSuggestionsInfoAt(i));
		show(list);
	}

	private static void addAll(ObjectList list, SuggestionsInfo info)
	{
		for (int i = 0; i < info.getSuggestionsCount(); i++)
			list.addNonNull(KeyItem.fromClipItem(new Suggestion(info.getSuggestionAt(i), 1, 5)));
	}

	private static void show(ObjectList list)
	{
		DebugLog.log("Suggest", "Suggestions:" + list.size());
		// show does nothing when the keyboard view or its weakly held candidate view is gone.
		// Otherwise the list is passed on, even when it is empty.
		JbCandView view = JbKbdView.instance == null ? null : (JbCandView) WeakValue.readValue(JbKbdView.instance.candViewRef);
		if (view != null)
			view.setCandidateList(list);
	}
}
