/*
 * Runs the main settings screen and the dialogs behind its items. onCreate points the screen at
 * the prefs file AppPrefs uses, fills the gesture lists and hides the debug item outside debug
 * builds. Taps on items are routed by key in onPreferenceTreeClick. Restoring settings and reset
 * rewrite the prefs, then reloadPrefs makes the live KeyRepeatHandler and FeedbackHelper read them
 * again.
 */
package com.talrino.JbakKeyboare;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;

import com.talrino.ctrl.IntEditor;
import com.talrino.dlg.DialogBuilder;
import com.talrino.util.FileUtils;
import com.talrino.util.NaturalSortedMap;
import com.talrino.util.Pair;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

/**
 * The launcher screen and the input method's settings: enabling the keyboard, the other settings
 * screens, gestures, delays, vibration, voice search, hints, reset, saving and restoring the
 * settings, and the translation export. Extra "gestures" opens the gesture section.
 */
public class JbKbdPreference extends PreferenceActivity
{
	/**
	 * Set while the screen exists, so reset can recreate it; onDestroy clears it only if it still
	 * refers to this activity.
	 */
	static JbKbdPreference instance;
	private static final String[] gestureKeys = { "g_left", "g_up", "g_right", "g_down" };

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;
		// The screen edits the same prefs file that AppPrefs reads.
		File prefsFile = AppPrefs.findPrefsFile();
		if (prefsFile != null)
			getPreferenceManager().setSharedPreferencesName(prefsFile.getName().substring(0, prefsFile.getName().lastIndexOf('.')));
		setContentView(R.layout.pref_banner);
		addPreferencesFromResource(R.xml.jb_kbd_preference);
		new OwnBannerManager(this).show();
		findPreference("enable_keyboard").setOnPreferenceClickListener(new SettingsClickListener(this, 0));
		findPreference("pick_keyboard").setOnPreferenceClickListener(new SettingsClickListener(this, 1));
		for (String key : gestureKeys)
		{
			ListPreference list = (ListPreference) findPreference(key);
			list.setEntries(KeyboardUtils.getLabels(this));
			list.setEntryValues(KeyboardUtils.getValues());
			// A gesture with no stored value gets its default from KeyboardUtils.
			if (list.getValue() == null)
				list.setValue(KeyboardUtils.getDefaultValue(key));
		}
		if (!App.isDebug())
			getPreferenceScreen().removePreference(findPreference("debug"));
		// With the extra set, the screen opens on the gestures section instead of the root.
		if (getIntent().getBooleanExtra("gestures", false))
			setPreferenceScreen((PreferenceScreen) findPreference("gestures"));
	}

	@Override
	protected void onDestroy()
	{
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference)
	{
		String key = preference.getKey();
		// Handled keys return true; any other key falls through to the standard handling.
		if ("appearance".equals(key))
			startActivity(new Intent(this, SetKbdActivity.class));
		else if (key.startsWith("mode"))
			// The key names the mode of the screen: 4 smileys, 9 symbols, 7 and 8 calibration.
			startActivity(new Intent(this, SetKbdActivity.class).putExtra("sa", Integer.parseInt(key.substring(4))));
		else if ("languages".equals(key))
			startActivity(new Intent(this, LangSetActivity.class));
		else if ("templates".equals(key))
		{
			// The template folder is set before the editor starts, because the editor's delete
			// button acts on TemplateManager.current.
			TemplateManager.current = new TemplateManager(new File(ClipEditAction.getKeyboardDirectory(), "templates"));
			startActivity(new Intent(this, TplEditorActivity.class));
		}
		else if ("long_press".equals(key))
			showDelays(false);
		else if ("vibration".equals(key))
			showDelays(true);
		else if ("own_voice_search".equals(key))
			DialogBuilder.forConfirm(this).setButtonStyle(1).setMessage(getString(R.string.f_voice_search_ask))
					.setCallback(new VoiceSearchDisableListener()).show();
		else if ("hints".equals(key))
			DialogBuilder.showList(this, getString(R.string.f_pref_hints), new HintsDialogListener(),
					getResources().getStringArray(R.array.f_hint_actions));
		else if ("reset".equals(key))
			DialogBuilder.showWithListener(this, getString(R.string.f_reset_ask), new ResetDialogListener());
		else if ("save_settings".equals(key) || "restore_settings".equals(key))
		{
			// Save and restore share one confirm dialog; the message shows the backup file's path
			// and the flag tells ResultToastListener which one it is.
			boolean save = "save_settings".equals(key);
			DialogBuilder.forConfirm(this).setMessage(getString(save ? R.string.f_save_settings_info : R.string.f_restore_settings_info, backupFile().getPath()))
					.setCallback(new ResultToastListener(this, save)).show();
		}
		else if ("translation".equals(key))
			showTranslation();
		else if ("debug".equals(key))
			DialogBuilder.showList(this, getString(R.string.f_pref_debug), new DebugActionListener(this),
					getResources().getStringArray(R.array.f_debug_actions));
		else
			return super.onPreferenceTreeClick(screen, preference);
		return true;
	}

	/**
	 * The three editors hold the long-press and repeat delays, or the short, long and repeat
	 * vibrations, which are tried as they change.
	 */
	private void showDelays(boolean vibration)
	{
		SharedPreferences prefs = AppPrefs.getOrOpenPrefs();
		View view = getLayoutInflater().inflate(R.layout.jb_kbd_preference, null);
		IntEditor first = (IntEditor) view.findViewById(R.id.long_press);
		IntEditor second = (IntEditor) view.findViewById(R.id.first_repeat);
		IntEditor third = (IntEditor) view.findViewById(R.id.next_repeat);
		first.setPrefix(getString(vibration ? R.string.f_vibro_short : R.string.f_long_press_delay));
		second.setPrefix(getString(vibration ? R.string.f_vibro_long : R.string.f_first_repeat_delay));
		third.setPrefix(getString(vibration ? R.string.f_vibro_repeat : R.string.f_next_repeat_delay));
		for (IntEditor editor : new IntEditor[] { first, second, third })
		{
			// Vibrations range over 0..300 ms in steps of 1, 5 and 10; delays range over 10..3000
			// ms in steps of 10, 50 and 100.
			editor.setRange(vibration ? 0 : 10, vibration ? 300 : 3000);
			editor.setSteps(vibration ? new int[] { 1, 5, 10 } : new int[] { 10, 50, 100 });
		}
		if (vibration)
		{
			// Vibration lengths are read from string prefs, and the delays below from int prefs.
			first.setValue(AppPrefs.getIntFromString("vibro_short_duration", 30));
			second.setValue(AppPrefs.getIntFromString("vibro_long_duration", 60));
			third.setValue(AppPrefs.getIntFromString("vibro_repeat_duration", 30));
			for (IntEditor editor : new IntEditor[] { first, second, third })
				editor.setListener(new VibroPreviewListener());
			DialogBuilder.showWithView(this, getString(R.string.f_pref_vibration), view, new VibroSettingsListener(prefs, view));
		}
		else
		{
			first.setValue(prefs.getInt("int_long_press", 500));
			second.setValue(prefs.getInt("int_first_repeat", 400));
			third.setValue(prefs.getInt("int_next_repeat", 50));
			DialogBuilder.showWithView(this, getString(R.string.f_pref_long_press), view, new LongPressSettingsListener(prefs, view));
		}
	}

	/**
	 * Every string of the app, checked ones are sent for translation.
	 */
	private void showTranslation()
	{
		NaturalSortedMap strings = new NaturalSortedMap();
		// Each string field of R is read through reflection; a field that fails is logged and
		// skipped.
		for (Field field : R.string.class.getFields())
		{
			try {
				int id = field.getInt(null);
				strings.add(new Pair(Integer.valueOf(id), getString(id)));
			} catch (Throwable t) {
				KeyboardUtils.logError(t);
			}
		}
		ArrayList<Object> texts = new ArrayList<Object>();
		for (int i = 0; i < strings.size(); i++)
			texts.add(((Pair) strings.get(i)).key);
		DialogBuilder.forMultiChoice(this).setItemList(texts).setCustomContent(strings)
				.setTitle(getString(R.string.f_pref_translation)).setCallback(new TranslationExportListener()).show();
	}

	private static File backupFile()
	{
		return new File(ClipEditAction.getKeyboardDirectory(), "settings.xml");
	}

	/**
	 * restart true saves the prefs file to the keyboard's folder; false restores it under the next
	 * prefs file name, which AppPrefs opens from then on. Returns 1 on success and 0 on error.
	 */
	final int applySettings(boolean restart)
	{
		try {
			File backup = backupFile();
			if (restart)
			{
				// The commit comes first, so that pending edits reach the file before it is
				// copied.
				AppPrefs.getOrOpenPrefs().edit().commit();
				backup.getParentFile().mkdirs();
				File current = AppPrefs.findPrefsFile();
				return current != null && FileUtils.writeText(FileUtils.readText(current), backup) ? 1 : 0;
			}
			String text = FileUtils.readText(backup);
			// A restore writes the backup over the file that AppPrefs names; on failure nothing
			// else changes and the result is 0.
			if (text == null || !FileUtils.writeText(text, new File(AppPrefs.getPrefsDir(), AppPrefs.getPrefsFileName() + ".xml")))
				return 0;
			// The cache is cleared so the next prefs read opens the restored file.
			AppPrefs.clearPrefsCache();
			reloadPrefs();
			return 1;
		} catch (Throwable t) {
			KeyboardUtils.logError(t);
		}
		return 0;
	}

	/**
	 * Back to the defaults: every pref goes except the user sets.
	 */
	static void reset()
	{
		SharedPreferences prefs = AppPrefs.getOrOpenPrefs();
		SharedPreferences.Editor editor = prefs.edit();
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet())
		{
			String key = entry.getKey();
			// Keys starting with pref_user_symbols_group or user_set_ survive the reset.
			if (!key.startsWith("pref_user_symbols_group") && !key.startsWith("user_set_"))
				editor.remove(key);
		}
		// The commit is synchronous, so the reloads below already read the defaults.
		editor.commit();
		reloadPrefs();
		if (instance != null)
			instance.recreate();
	}

	private static void reloadPrefs()
	{
		// Only instances that already exist reread; the others read the prefs when they are
		// created.
		if (KeyRepeatHandler.instance != null)
			KeyRepeatHandler.instance.loadPrefs();
		if (FeedbackHelper.instance != null)
			FeedbackHelper.instance.loadPrefs();
	}

	static void runDebugTest(JbKbdPreference preference)
	{
		// Shows every stored pref as the map's text.
		DialogBuilder.showWithTitle(preference.getString(R.string.f_pref_debug), AppPrefs.getOrOpenPrefs().getAll().toString());
	}
}
