/*
 * Folds the batch in Statistics.processingCodes into the persisted counters. It reads each total
 * from the JSON, adds this batch, writes all totals back and saves. It then clears the task
 * reference so that flush can start another task, and afterwards it may trigger the rating prompt.
 */
package com.talrino.store;

import com.talrino.JbakKeyboare.BackgroundTask;
import com.talrino.util.DebugLog;

import java.util.ArrayList;

final class StatisticsTask extends BackgroundTask 
{
	private Statistics statistics;
	StatisticsTask(Statistics statistics)
	{
		this.statistics = statistics;
    }

	@Override
	public final void doWork()
	{
		try
		{
			Statistics stat = statistics;
			int code;
			int spaces = 0;
			int deletes = 0;
			int letters = 0;
			int wordLetters = 0;
			int commands = 0;
			int notLetters = 0;
			int digits = 0;
			// Letters are also counted per locale, under the prefix plus the locale captured at
			// flush. A null locale gives the suffix "null".
			String wordKey = Statistics.keyLocalePrefix+stat.taskLocale;
			stat.totalSymbols = stat.getInt(Statistics.keyTotalSymbols);
			spaces = stat.getInt(Statistics.keySpaces);
			letters = stat.getInt(Statistics.keyTotalLetters);
			deletes =stat.getInt(Statistics.keyDeletes);
			commands = stat.getInt(Statistics.keyCommands);
			notLetters = stat.getInt(Statistics.keyNotLetters);
			wordLetters = stat.getInt(wordKey);
			digits = stat.getInt(Statistics.keyDigits);
			
			ArrayList<Integer> codes = stat.processingCodes;
			for(Integer c:codes)
			{
				code = c; 
				// For example, codes 97, 32, 49 and -5 add 3 symbols, 1 letter, 2 non-letters, 1
				// space, 1 digit and 1 delete.
				if(code <= 0 || !Character.isValidCodePoint(code))
				{
					// delete key codes count as deletes, other non-character codes as commands
					if(code == -5 || code == 67 || code ==112) deletes++;
					else commands++;
				}else
				{
					stat.totalSymbols++;
					if(Character.isLetter(code))
					{
						letters++;
						wordLetters++;
					}
					else
					{
						notLetters++;
					}
					// Whitespace and digits are counted separately from the non-letter total and
					// in addition to it.
					if(Character.isWhitespace(code))
					{
						spaces++;
					}else if(Character.isDigit(code)) digits++;
				}
			}
			stat.json.put(Statistics.keyTotalSymbols, stat.totalSymbols);
			stat.json.put(Statistics.keyTotalLetters, letters);
			stat.json.put(Statistics.keyDeletes, deletes);
			stat.json.put(Statistics.keyCommands, commands);
			stat.json.put(Statistics.keySpaces, spaces);
			stat.json.put(Statistics.keyNotLetters, notLetters);
			stat.json.put(Statistics.keyDigits, digits);
			
			stat.json.put(wordKey, wordLetters);
			stat.save();
		}catch(Throwable t)
		{
			DebugLog.logError(t);
		}
		statistics.task = null;
	}
	
	@Override
	protected final void onFinished(Void result)
	{
		super.onFinished(result);
		// Only a forced flush made while the input view was shown leads to a prompt check.
		if(statistics.inputShown)statistics.maybeShowPlayDialog();
	}
}
