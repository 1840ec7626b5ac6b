package com.talrino.dict;

import android.support.v4.app.f;

import com.talrino.util.FloatPool;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * add() goes through addSuggestion, so sorting, the limit and boosting also apply to plain add
 * calls.
 */
public class SuggestionList
extends Vector
{
	@Override
	public boolean add(Object e) {return addSuggestion((Suggestion)e);}
	private Comparator comparator;
	private boolean sorted = false;
	/** -1 if no limit */
	int limit = -1;
	boolean boostEnabled = false;
	FloatPool pool = null;
	public SuggestionList() {super();}
	public SuggestionList(int cap) {	super(cap);	}

	public SuggestionList(String ... list)
	{
		super(list.length);
		addWords(list);
	}

	/** Add new words */
	private SuggestionList addWords(String ... list)
	{

		for (String word : list)
		{
			if (word == null)continue;
			addSuggestion(new Suggestion(word, 0,1000));
		}
		return this;
	}

	@Override
	public void clear()
	{
		// With a pool set, clearing is left to the pool and the list is not emptied here.
		if (pool !=null)
			pool.onCleared(this);
		else super.clear();
	}

	private void removeAt(int i)
	{
		Suggestion s = (Suggestion) remove(i);
		if (pool != null && s != null)
			pool.recycle(null,s);
	}

	public final SuggestionList removeZeroFrequency()
	{
		// Walks backward so removals do not shift indices that have not been visited yet.
		for (int i = size()-1;i>=0;i--)
			if (( (Suggestion) get(i)).frequency == 0)
				removeAt(i);
		return this;
	}

	public final synchronized void sort()
	{
		if (comparator == null)return;
		Collections.sort(this, comparator);
		sorted = true;
	}

	/**	 * Find index */
	private synchronized int findIndex(Suggestion key)
	{
		if (comparator != null)
		{
			if (!sorted)sort();
			// A negative result is -(insertion point)-1; a non-negative one means an entry
			// comparing equal already exists.
			return Collections.binarySearch(this, key, comparator);
		}
		return 0;
	}

	private final static boolean shouldBoost(Suggestion a,Suggestion current)
	{
		// Only a longer, more frequent entry with the same score boosts the other entry.
		if (a.frequency > current.frequency
				&& a.score == current.score
				&& a.word.length() > current.word.length()
				&& f.b(a.word,current.word))
			return true;
		return false;
	}

	/** Adds a suggestion. With a comparator set the list stays sorted,
	 * entries comparing equal to an existing one are rejected and the
	 * size limit applies.
	 * With boosting enabled, related entries get their frequency raised
	 * by one above the other entry.
	 */
	public final synchronized boolean addSuggestion(Suggestion add)
	{
		if (boostEnabled && add.word != null)
			for (Suggestion s : (Iterable<Suggestion>) this)
			{
				if (shouldBoost(add, s))
				{
					s.frequency = add.frequency + 1;
					// A changed frequency can break comparator order, so the next findIndex sorts
					// again.
					sorted = false;
				}
				else if (shouldBoost(s, add))
				{
					add.frequency = s.frequency + 1;
					sorted = false;
				}
			}
		int index;
		if (comparator == null) return super.add(add); 
		index = findIndex(add);
		if (index < 0)
		{
			// Example: -3 gives insertion point 2.
			index = 0 - index -1;
			// An insert at or past the limit is rejected; an earlier insert pushes the last entry
			// out.
			if  (limit > 0 && index >= limit)
				return false;
			super.add(index, add);
			if  (limit > 0 && size() > limit)
				removeAt(size()-1);
			return true;
		}

		return false;
	}

	public final Suggestion find(String word)
	{
		if (word == null)
			return null;
		for (Suggestion s: (Iterable<Suggestion>) this)
			if (word.compareToIgnoreCase(s.word) == 0)
				return s;
		return null;
	}

	public final SuggestionList setComparator(Comparator comp)
	{
		comparator = comp;
		return this;
	}

}
