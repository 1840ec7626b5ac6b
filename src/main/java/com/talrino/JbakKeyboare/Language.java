/*
 * Keeps the set of keyboard languages and picks a keyboard for each. all() builds a cached list
 * once: five fixed pseudo-languages, then languages found from asset names, kbd.all entries and
 * xml files in the keyboards directory, each path stored in the language's FlagMap under a byte
 * type key. Enabled, default and current flags are then read from preferences, and the list is
 * sorted. keyboard() resolves a KeyboardId per orientation from the saved path preference or from
 * a default, and caches it under the kp/kl type key; reset() drops the list so the next all()
 * rebuilds it.
 */
package com.talrino.JbakKeyboare;

import android.text.TextUtils;

import com.talrino.text.KeyboardEntry;
import com.talrino.text.TextFormat;
import com.talrino.util.DebugLog;
import com.talrino.util.FlagMap;
import com.talrino.util.FlagSet;
import com.talrino.util.PropertyList;
import com.talrino.util.Wrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public final class Language extends FlagMap {
	public String code;
	private Language(String code) {
		this.code = code;
		// These codes are marked fixed: the list shows them with a disabled checkbox, and all()
		// skips them when it reads flags from preferences.
		if ("symbol".equals(code) || "smile".equals(code)
				|| "symbol2".equals(code) || "edittext".equals(code)|| "num".equals(code))
			setFlagValue(flagFixed, true);
	}
	private static byte kpPathType = 1;
	private static byte klPathType = 2;
	public static byte assetType = 3;
	private static byte xmlType = 4;
	public static byte kbdAllType = 5;
	public static byte extraType = 6; // properties of the kbd.all entries
	public final static int flagFixed = FlagSet.nextFlagValue(2);
	private static int flagDefault = FlagSet.nextFlagValue(flagFixed);
	private static int flagCurrent = FlagSet.nextFlagValue(flagDefault);
	private static int assetSlot = FlagSet.nextFlagValue(flagCurrent);
	private static int xmlSlot = FlagSet.nextFlagValue(assetSlot);
	private static int otherSlot = FlagSet.nextFlagValue(xmlSlot);
	public final static int flagEnabled = FlagSet.nextFlagValue(otherSlot);
	private  static LanguageList scratchList = new LanguageList(); // reused buffer for current()

	/**
	 * Moves the current flag from the old current language to lang and stores lang's code under
	 * "lastLng"; if no language was flagged, current() returned first(), whose unset flag is
	 * simply cleared.
	 */
	public static void setCurrent(Language lang) {
		current().setFlagValue(flagCurrent, false);
		lang.setFlagValue(flagCurrent, true);
		AppPrefs.setStringPref("lastLng", Language.current().code);
	}
	private static int countFor(byte type) {
		// A kbd.all entry stands for TextFormat.totalWidth() keyboards, one per indent level;
		// every other path counts as one keyboard.
		return type == kbdAllType ? TextFormat.totalWidth() : 1;
	}
	public static KeyboardId keyboardFor(String lang) {
		return byCode(lang).keyboard(KeyboardUtils.isLandscape(App.getContext()));
	}
	/**
	 * Enabled languages
	 */
	public static LanguageList allEnabled() {
		return all().filterByFlag(flagEnabled, new LanguageList());
	}
	static ItemList allKeyboards(String lang) {
		Language l = byCode(lang);
		ItemList result = new ItemList();
		l.savedPath(KeyboardUtils.isLandscapeNow());
		for (byte type = assetType; type <= kbdAllType; type++) {
			int count = l.countOf(type);
			for (int i = 0; i < count;i++) {
				result.add(l.keyboardAt(i, type));
			}
		}
		return result;
	}
	private final TextFormat savedPath(boolean landscape) {
		String desc = AppPrefs.getStringAndLog(
				(landscape ? "kl_path_" : "kp_path_") + code, null);
		// Only a preference that holds a conversion descriptor yields options; a plain path or a
		// missing preference gives null.
		if (KeyboardId.isConvDescriptor(desc))
			return KeyboardId.parseOptions(desc);
		return null;
	}
	public static Language current() {
		// The result lives in the shared scratchList, which the next current() call overwrites.
		LanguageList langs = Language.all().filterByFlag(flagCurrent, scratchList);
		if (!langs.isEmpty())
			return langs.get(0);
		return first();
	}
	public static KeyboardId currentKeyboard() {
		boolean landscape = KeyboardUtils.isLandscapeNow();
		return current().keyboard(landscape);
	}
	public static void savePath(String language, boolean landscape,
			KeyboardId keyboard) {
		String key = (landscape ? "kl_path_" : "kp_path_") + language;
		AppPrefs.setStringPref(key, keyboard.descriptor);
		keyboard.store.storeKeyboard(landscape, keyboard);
	}
	private KeyboardId newKeyboard(String loName, TextFormat conv) {
		return new KeyboardId(loName, this, conv);
	}
	public final boolean setEnabled(boolean enabled) {
		// Returns true when nothing changes or the change is applied, and false only when asked to
		// disable the sole enabled language; the checkbox listener then flips the box back.
		if (this.isFlagSet(flagEnabled) == enabled)
			return true;
		LanguageList enabledList = allEnabled();
		if (enabledList.size() == 1&&!enabled)
			return false;
		setFlagValue(flagEnabled, enabled);
		String langs = "";
		// allEnabled() is called again here so the saved comma list reflects the new flag.
		for (Language l : allEnabled()) {
			if (!langs.isEmpty()) langs += ",";
			langs += l.code;
		}
		AppPrefs.setStringPref("langs", langs);
		// Enabling makes the language current. Disabling the current language hands that role to
		// the first enabled language left, which exists because the last one cannot be disabled.
		if (enabled)
			setCurrent(this);
		else if (current() == this)
			setCurrent(allEnabled().get(0));
		return true;
	}
	private static int slotFor(byte type) {
		return type == kbdAllType ? assetSlot 
				: type == xmlType ? xmlSlot
				: otherSlot;
	}
	final int countOf(byte type) {
		Object values = this.getOr(Byte.valueOf(type), null);
		if (values == null)
			return 0;
		// A single String path counts once through countFor, and a list adds countFor(type) per
		// entry; for example, two kbd.all names with a total width of 3 give 6.
		if (values instanceof String) return countFor(type);
		int count = 0;
		for (Object value : (ArrayList) values) {
			count += countFor(type);
		}
		return count;		
	}
	private KeyboardId keyboardAt(int index, byte type) {
		if (type == kbdAllType && index < 0)
			index = TextFormat.defaultOffset();
		Object value = getOr(Byte.valueOf(type), null);
		String loName = null;
		if (value instanceof String) {
			loName = (String) value;
		}
		else for (String name : (ArrayList<String>) value) {
			int count = countFor(type);
			if (index < count) {
				loName = name;
				break;
			}
			index -= count;
		}
		return type == kbdAllType 
				? newKeyboard(loName, new TextFormat().setIndentLevel(index))
				: new KeyboardId(this, loName, type == xmlType);
	}

	private void addPath(byte type, String fileName) {

		// The slot flag tells all() which type keys to remove before reloading paths.
		setFlagValue(slotFor(type), true);
		Object val = getOr(Byte.valueOf(type), null);
		if (val != null) {
			// A single path is kept as a String, several as a list
			if (val instanceof String) {
				val = Wrapper.listOf(new String[] {(String) val, fileName});
			}
			else {
				ArrayList<String> list = (ArrayList<String>) val;
				list.add(fileName);
			}
		}
		else val = fileName;
		putValue(Byte.valueOf(type), val);
	}
	public final KeyboardId keyboard(boolean landscape) {
		KeyboardId result = (KeyboardId) getAs(Byte.valueOf(landscape ? klPathType 
				: kpPathType), KeyboardId.class);
		if (result != null) return result;
		String lastKey = AppPrefs.getStringAndLog(
				(landscape ? "kl_path_" : "kp_path_") + code, null);
		// First we look for explicitly set conversion mode.
		TextFormat conv = savedPath(landscape);
		// A saved conversion descriptor wins: the layout name is taken from the saved preference
		// and combined with its options.
		if (conv != null) {
			KeyboardId convKeyboard = newKeyboard(KeyboardId.getLayoutName(lastKey), conv);
			storeKeyboard(landscape, convKeyboard);
			return convKeyboard;
		}
			
		KeyboardId found = null;
		// if nothing found, we look for most default keyboard starting from assets
		for (byte type = assetType; type < kbdAllType; type++) {
			int count = countOf(type);
			for (int i = 0; i < count; i++) {
				KeyboardId candidate = keyboardAt(i, type);
				if (lastKey == null) {
					if (found == null || (!found.isWide() 
							&& candidate.isWide()))
						found = candidate;
				}
				else if (lastKey.equals(candidate.descriptor)) {
					found = candidate;
					break;
				}
			}
		}
		// Nothing matched, so the default kbd.all keyboard is used, with rightChar set to 10 in
		// landscape and 8 in portrait. A language without kbd.all entries takes its first keyboard.
		if (found == null && countOf(kbdAllType) == 0)
			found = keyboardAt(0, countOf(assetType) > 0 ? assetType : xmlType);
		if (found == null) {
			TextFormat.setDefault(TextFormat.rightChar, 
					landscape ? 10 : 8);
			found = keyboardAt(-1, kbdAllType);
		}
		storeKeyboard(landscape, found);
		return found;
	}
	private void storeKeyboard(boolean landscape,KeyboardId keyboard) {
		putValue(Byte.valueOf(landscape ? klPathType : kpPathType), keyboard);
	}
	private static LanguageList languages;
	public static void reset( ) {
		languages = null;
	}
	public static LanguageList all() {
		if (languages != null)
			return languages;
		languages = new LanguageList(
				new Language("symbol"), 
				new Language("symbol2"),
				new Language("edittext"),
				new Language("smile"),
				new Language("num")
				);
		// all() returns the list just assigned, so this loop walks the five fixed entries and
		// removes any path values that slot flags mark.
		for (Language l : all()) {
			for (byte type = assetType; type <= kbdAllType; type++) {
				if (l.isFlagSet(slotFor(type))) {
					l.setFlagValue(slotFor(type), false);
					l.removeValue(Byte.valueOf(type));
				}
			}
		}
		Locale[] locales = Locale.getAvailableLocales();
		try {
		for (String fileName : 
			App.getContext().getAssets().list("")) {
			// An asset name counts only when it contains an underscore and no dot; the part before
			// the first underscore is the language code, and the language is created without a
			// locale check.
			int underscore = fileName.indexOf('_');
			if (underscore < 0)
				continue;
			int dot = fileName.indexOf('.');
			if (dot >= 0)
				continue;
			Language l = findOrCreate(locales, false, 
					fileName.substring(0, underscore));
			if (l == null) continue;
			l.addPath(assetType, fileName);
		}
		}
		catch(Throwable th) {th.printStackTrace();}
		try (BufferedReader rdr = new BufferedReader(new InputStreamReader(
			App.getContext().getAssets().open("kbd.all")))) {
			ArrayList<KeyboardEntry> entryList = 
					KeyboardEntry.parseAll(rdr,null);
			for (KeyboardEntry entry : entryList) {
				String key = entry.key;
				int uidx = key.lastIndexOf('_');
				// A kbd.all key must match an installed locale's language. The whole key is tried
				// first, then the part before the last underscore, so a key such as xx_yy with no
				// locale named xx_yy falls back to xx.
				Language l = findOrCreate(locales, true, key);
				if (l == null && uidx >= 0)
					l = findOrCreate(locales, true, 
							key.substring(0, uidx));
				if (l == null) {
					DebugLog.log("LoadLand", "Can't add "+entry.key);
					continue;
				}
				l.addPath(kbdAllType, entry.key);
				String val = entry.value;
				// Each entry's value is also kept in the language's PropertyList under the extra
				// type key, keyed by the full entry key.
				PropertyList ext = (PropertyList)l.getOr(Byte.valueOf(extraType), null);
				if (ext == null)
					l.putValue(Byte.valueOf(extraType), ext = new PropertyList());
				ext.put(key, val);
			}
		}
		catch(Throwable th) {
			th.printStackTrace();
		}
		loadXmlFiles(locales);
		// A German device default yields "de,en", while an English default stays "en".
		String defaultLangs = Locale.getDefault().getLanguage();
		if (!defaultLangs.startsWith("en")) 
			defaultLangs += ",en";
		// The default list is written only when no list is stored yet; afterwards the stored list
		// decides which languages are enabled.
		if (!AppPrefs.getOrOpenPrefs().contains("langs"))
			AppPrefs.getOrOpenPrefs().edit().putString("langs", defaultLangs).commit();
		String langs = AppPrefs.getStringAndLog("langs", defaultLangs);
		String[] enabled = langs.split(",");
		Locale def = Locale.getDefault();
		String lastLng = AppPrefs.getStringAndLog("lastLng",
				Language.first().code);
		// Each non-fixed language is enabled exactly when its code appears in the comma list.
		for (Language l : languages) {
			if (l.isFlagSet(flagFixed))
				continue;
			if (l.code.equals(def.getLanguage()))
				l.setFlagValue(flagDefault, true);
			if (l.code.equals(lastLng))
				l.setFlagValue(flagCurrent, true);
			l.setFlagValue(flagEnabled, Wrapper.indexOf(enabled, l.code) >= 0);
		}
		Language.sortAll();
		return languages;
	}
	public static void sortAll() {
		Collections.sort(languages,new LanguageComparator());
	}
	private static void loadXmlFiles(Locale[] locales) {
		try {
			File[] files = KeyboardUtils.listFilesWithSuffix(AppDirs.keyboardsDir(),
					new String[] { ".xml" });
			if (files != null)
			for ( File file : files) {
				// Xml keyboards follow the asset rule: the code is the part of the file name
				// before the first underscore, and the absolute path is stored.
				int underscore = file.getName().indexOf('_');
				if (underscore < 0) continue;
				Language lang = findOrCreate(locales, false, file.getName().substring(0,
						underscore));
				if (lang == null) continue;
				lang.addPath(xmlType, file.getAbsolutePath());
			}
		} catch (Throwable th) {
		}

	}
	private static Language findOrCreate(Locale[] locales, boolean toFind,
			String langCode) {
		Language res;
		// An empty code gives null, and an existing language with this code is returned as it is.
		if (TextUtils.isEmpty(langCode))
			return null;
		res = byCode(langCode);
		if (res != null)
			return res;
		Locale loc = null;
		// With toFind set, a new language is created only when some available locale has that
		// language code, ignoring case; otherwise null is returned.
		if (toFind) {
			if (!TextUtils.isEmpty(langCode))
				for (Locale language : locales)
					if (langCode.equalsIgnoreCase(language.getLanguage())) {
						loc = language;
						break;
					}
			if (loc == null)
				return res;
		}
		LanguageList list = all();
		res = new Language(langCode);
		list.add(res);
		return res;
	}

	public static String toLocaleTag(String lang) {
		try {
			Locale loc = new Locale(lang);
			return loc.toString();
		} catch (Throwable th) {
		}
		return lang;
	}

	public static String labelFor(String lang) {			
		try {
			if("edittext".equals(lang))
				return App.getStr(R.string.lang_edittext);
			if("smile".equals(lang))
				return App.getStr(R.string.lang_smiles);
			if("symbol".equals(lang))
				return App.getStr(R.string.lang_symbol);
			if("symbol2".equals(lang))
				return App.getStr(R.string.lang_symbol_shift);
			if("num".equals(lang))
				return App.getStr(R.string.lang_numbers);
			else {
				String displayName = (new Locale(lang)).getDisplayName();
				// Display names are capitalised, so "français" becomes "Français"; a name of one
				// character or less falls back to the code.
				if (displayName.length()>1)
					return Character.toUpperCase(displayName.charAt(0))+displayName.substring(1);
				return lang;
			}			
		}
		catch (Throwable th) {
			
		}
		return lang;
	}
	public static Language next() {
		LanguageList all = allEnabled();
		int idx = all.indexOf(current());
		Language result;
		// Cycles through the enabled languages: after the last one, or when the current language
		// is not enabled, it wraps to the first.
		if (idx < 0 || idx >= all.size() - 1)
			result = all.get(0);
		else
			result = all.get(idx + 1);
		setCurrent(result);
		return result;
	}
	public static Language byCode(String c) {
		for ( Language l : all()) {
			if (l.code.equals(c)) return l;
		}
		return null;
	}
	final String label() {
		String label;
		try {
			label = labelFor(code);
		}
		catch(Throwable th) {
			KeyboardUtils.logError(th);
			label = code;
		}
		return label;
	}
	@Override
	public final String toString() {
		return code+" "+label();
	}
	public static Language first() {
		return all().get(0);
	}
}
