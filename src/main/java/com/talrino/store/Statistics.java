/*
 * Counts typed key codes in batches and keeps running totals in a JSON object persisted under
 * "pref_statistic". addCode queues codes, and flush hands a batch of 100 codes to a
 * StatisticsTask, or a batch of any size when the locale changes. The task folds the batch into
 * the stored counters. After a forced flush made while the input view was shown, it calls
 * maybeShowPlayDialog. A single lazily created instance is shared, and its registered message
 * listener refreshes the locale.
 */
package com.talrino.store;

import android.os.AsyncTask;

import com.talrino.JbakKeyboare.App;
import com.talrino.JbakKeyboare.AppPrefs;
import com.talrino.JbakKeyboare.BackgroundTask;
import com.talrino.JbakKeyboare.ExtKeyboard;
import com.talrino.JbakKeyboare.KeyboardUtils;
import com.talrino.JbakKeyboare.Language;
import com.talrino.JbakKeyboare.R;
import com.talrino.JbakKeyboare.ServiceJbKbd;
import com.talrino.dlg.DialogBuilder;
import com.talrino.util.DebugLog;
import com.talrino.util.MessageListener;
import com.talrino.util.TextBuilder;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONObject;

public final class Statistics extends JsonStore implements MessageListener
{
	private static Statistics instance;
	BackgroundTask task;
	/**
	 * These are the symbol counts at which the rating prompt may appear, checked in ascending
	 * order.
	 */
	private static int[] thresholds = new int[]{5000,10000,20000};
	private static String keyVersion = "VERSION";
	static String keyTotalSymbols = "TOTAL_SYMBOLS";
	static String keyTotalLetters = "TOTAL_LETTERS";
	static String keyLocalePrefix = "LOCALE_LETTERS_";
	static String keyNotLetters = "NOT_LETTERS";
	static String keyDeletes = "DELETES";
	static String keySpaces = "SPACES";
	static String keyCommands = "COMMANDS";
	static String keyDigits= "DIGITS";
	private static String keyStartDate = "START_DATE";
	public static String keyPlayDialog = "PLAY_DIALOG";
	int totalSymbols = 0;
	private String currentLocale;
	String taskLocale;
	private ArrayList pendingCodes = new ArrayList();
	ArrayList processingCodes = new ArrayList();
	/**
	 * A value of 0 means no prompt has been shown and a threshold value means that prompt was
	 * shown. Integer.MAX_VALUE means never prompt again. The constructor replaces the initial 1
	 * with the stored value.
	 */
	int playDialogThreshold = 1;
	boolean inputShown = false;
	
	private Statistics(String statJson)
	{
		super("pref_statistic",statJson);
		try
		{
			MessageListener.registry.register(this);
			// Any stored object without version 1, including an empty one, is discarded and
			// restarted with a fresh start date.
			if(getInt(keyVersion)!=1)
			{
				json = new JSONObject();
				json.put(keyVersion, 1);
				json.put(keyStartDate, System.currentTimeMillis());
				save();
			}
			playDialogThreshold = getInt(keyPlayDialog);
			totalSymbols = getInt(keyTotalSymbols);
		}catch(Throwable t)
		{
			DebugLog.logError(t);
		}
	}
	
	public static Statistics getInstance()
	{
		if(instance == null) instance = new Statistics(AppPrefs.getString("pref_statistic"));
		return instance;
	}
	
	public final void updateLocale()
	{
		if(KeyboardUtils.getKeyboardView() == null || !KeyboardUtils.getKeyboardView().hasKeyboard()) return ;
		ExtKeyboard kbd = (ExtKeyboard) KeyboardUtils.getKeyboardView().getKeyboard();
		if(kbd == null) return;
		// Pending codes belong to the old locale, so they are forced out before currentLocale
		// changes.
		if(!pendingCodes.isEmpty()) flush(true);
		currentLocale = kbd.host.store.code;
	}
	public final void addCode(int code)
	{
		pendingCodes.add(code);
		flush(false);
	}
	
	private void flush(boolean force)
	{
		if(pendingCodes.isEmpty() || task != null && task.getStatus()==AsyncTask.Status.RUNNING) return ;
		inputShown = force && ServiceJbKbd.instance.isInputViewShown();
		// For example, the 99th queued code does nothing and the 100th starts a task, while a
		// forced flush sends even a single code.
		if(pendingCodes.size() >= 100 || force)
		{
			taskLocale = currentLocale;
			// In both branches the batch given to the task is a list that addCode no longer
			// appends to. When processingCodes is empty, the two lists are swapped so that empty
			// list is reused.
			if(processingCodes.size()==0)
			{
				ArrayList<Object> spare = processingCodes;
				processingCodes = pendingCodes;
				pendingCodes = spare;
			}else 
			{
				processingCodes = pendingCodes;
				pendingCodes = new ArrayList();
			}
			task = new StatisticsTask(this);
			task.start();
		}
	}
	
	final boolean maybeShowPlayDialog()
	{
		if(playDialogThreshold == Integer.MAX_VALUE)return false;
		boolean show = false;
		for(int threshold:thresholds)
		{
			// Picks the first threshold that has been reached but not yet prompted. For example,
			// with a stored 0 and 12000 symbols, 5000 is chosen. On the next run 5000 is skipped
			// because it is not below itself, and 10000 is chosen.
			if(totalSymbols>=threshold && (playDialogThreshold == 0 || playDialogThreshold < threshold))
			{
				try
				{
					playDialogThreshold = threshold;
					json.put(keyPlayDialog, playDialogThreshold);
					save();
					show = true;
				}catch(Throwable t)
				{
					DebugLog.logError(t);
				}
				break;
			}
		}
		DebugLog.log("StatisticJson", "mPlayDialog="+playDialogThreshold+" mTotalSymbols="+totalSymbols+" showPlayDialog="+show);
		if(show)
		{
			DialogBuilder.forConfirm(null)
			.setMessage(R.string.play_market_feedback)
			.setButtonStyle(6)
			.showWithCallback(new RateDialogListener(this));
		}
		return show;
	}
	public final String buildReport(String lf)
	{
		TextBuilder report = new TextBuilder(App.getContext());
		// A missing start date falls back to the current time.
		report.appendInt(R.string.from_date).appendChar(':').appendText(lf).appendText(DateFormat.getDateTimeInstance().format(new Date(json.optLong(keyStartDate, System.currentTimeMillis())))).appendText(lf)
		.appendNewline();
		report.appendInt(R.string.symbols).appendChar(':').appendLong(getInt(keyTotalSymbols)).appendText(lf).appendNewline();
		report.appendInt(R.string.letters).appendChar(':').appendLong(getInt(keyTotalLetters)).appendText(lf).appendNewline();
		Iterator<String> it = json.keys();
		while(it.hasNext())
		{
			String key = it.next();
			if(key == null) continue;
			if(key.startsWith(keyLocalePrefix))
			{
				int val = getInt(key);
				String loc = key.substring(keyLocalePrefix.length());
				// A per-locale letter count is listed only when it is at least 10 and the locale
				// suffix differs from DebugLog.nullText.
				if(!DebugLog.nullText.equals(loc) && val>=10)
				{
					report.appendChar(' ').appendText(Language.labelFor(loc)).appendChar(':').appendLong(val).appendText(lf).appendNewline();
				}
			}
		}
		report.appendInt(R.string.spaces).appendChar(':').appendLong(getInt(keySpaces)).appendText(lf).appendNewline();
		report.appendInt(R.string.digits).appendChar(':').appendLong(getInt(keyDigits)).appendText(lf).appendNewline();
		report.appendInt(R.string.deletes).appendChar(':').appendLong(getInt(keyDeletes)).appendText(lf).appendNewline();
		report.appendInt(R.string.commands).appendChar(':').appendLong(getInt(keyCommands)).appendText(lf).appendNewline();
		return report.toString();
	}
	@Override
	public final void onMessage(int message) 
	{
		switch(message)
		{
			case 16777217:
				updateLocale();
				break;
		}
	}
}
