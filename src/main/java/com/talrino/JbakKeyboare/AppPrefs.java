/*
 * Reads and writes keyboard settings through one cached SharedPreferences object, which
 * getOrOpenPrefs opens on first use and through which every preference read and write here passes.
 * The backing file is chosen by scanning the app's shared_prefs directory for numbered shar_pref_N
 * files or package-named files. The highest-numbered one is kept and the rest are deleted. Setters
 * commit synchronously, and a few keys trigger side effects such as invalidating popup drawers or
 * reloading the skin. Recent symbols and user symbol groups are also handled here.
 */
package com.talrino.JbakKeyboare;

import android.Manifest;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talrino.store.WordSet;
import com.talrino.store.WordSetStore;
import com.talrino.symbols.SymbolSet;
import com.talrino.symbols.SymbolsManager;
import com.talrino.util.DebugLog;
import com.talrino.util.FlagSet;

import java.io.File;
import java.util.ArrayList;

public final class AppPrefs implements KeyboardSettings
{
	private static int maxHistory = 20;
	private static SharedPreferences prefs;
	
	public static int getIntFromString(String key, int def)
	{
		try
		{
			// Numeric choices are stored as strings, so the default is stringified too. Any
			// failure falls through to def, such as "abc" raising NumberFormatException or a
			// non-string value stored under the key.
			return Integer.valueOf(getOrOpenPrefs().getString(key, String.valueOf(def)));
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		return def;
	}
  	
    public static void setFloat(String key, float f)
    {
    	// Changing either of these two keys invalidates the popup drawer factory, and this happens
    	// before the new value is committed.
    	if("kh_l".equals(key) || "kh_p".equals(key))
    		KbdPopupMenu.drawerFactory.invalidate(false);
    	getOrOpenPrefs().edit().putFloat(key, f).commit();
    }
    
    public static void setBoolean(String key, boolean flag)
    {
    	getOrOpenPrefs().edit().putBoolean(key, flag).commit();
    }
    
    public static boolean getBoolean(String key)
    {
    	// A key that was never written reads as true.
    	return getOrOpenPrefs().getBoolean(key, true);
    }
    
	public static String getString(String key)
	{
		return getStringAndLog(key, null);
	}
	
	public static String getStringAndLog(String key, String defaultvalue)
	{
		String result = getOrOpenPrefs().getString(key, defaultvalue);
		if("langs".equals(key))
		{
			DebugLog.log("Prefs", "key=" + key + " " + result);
			DebugLog.log("Prefs", "key stack");
		}
		return result;
	}
  	
    public static void refresh()
    {
        KbdPopupMenu.drawerFactory.invalidate(false);
    }
    
    public static void setString(String key, String value)
    {
    	getOrOpenPrefs().edit().putString(key, value).commit();
    	// The value is committed first, and only a change to the skin path reloads the skin and
    	// invalidates the popup drawers.
    	if("kbd_skin_path".equals(key))
    	{
    		KeyboardSkin.loadSkin();
    		refresh();
    	}
    }


    public static String getPrefsFileName()
    {
    	File f = findPrefsFile();
    	// Names the next file one number above the newest. With shar_pref_3.xml present this
    	// returns shar_pref_4; with no matching file, or a newest index of 0, it returns
    	// shar_pref_1.
    	return f == null || parseFileIndex(f.getName()) == 0 ? "shar_pref_1" : "shar_pref_" + (parseFileIndex(f.getName()) + 1);
    }

	private static int parseFileIndex(String name)
	{
		// Cuts the extension and the 10-character shar_pref_ prefix, so shar_pref_3.xml gives 3,
		// and names without the prefix give 0. The prefix must start the name and a dot must
		// follow it, otherwise substring or Integer.decode throws.
		return name.contains("shar_pref_") ? Integer.decode(name.substring(0, name.lastIndexOf('.')).substring(10)) : 0;
	}

    public static String getPrefsDir()
    {
    	return App.getContext().getFilesDir().getParent() + "/shared_prefs/";
    }
    
    public static File findPrefsFile()
    {
        File[] files = KeyboardUtils.listFilesWithSuffix(new File(getPrefsDir()), new String[]{".xml"});
        if(files == null || files.length == 0)
        	return null;
        File newest = null;
        int maxIndex = -1;
        ArrayList<File> prefsFiles = new ArrayList<File>();
        for (File file : files)
		{
        	String name = file.getName();
			// Files named after neither the package nor the shar_pref_ scheme are skipped, so they
			// are never deleted below.
			if(!name.contains(App.getContext().getPackageName()) && !name.contains("shar_pref_"))
				continue;
			int index = parseFileIndex(name);
			// Only a strictly higher index replaces the pick. Among equal indexes, such as several
			// package-named files that all parse to 0, the first one listed wins.
			if(index <= maxIndex)
			{
			}
			else
			{
				maxIndex = index;
				newest = file;
			}
			prefsFiles.add(file);
		}
        // Every other candidate is deleted from disk, so a lookup leaves at most one matching file
        // behind.
        for (File f : prefsFiles)
		{
			if(f != newest)
				f.delete();
		}
        return newest;
    }
    
    public static int getAcPlace()
    {
        int p = getIntFromString("ac_place", 1);
        
        // Value 2 needs the overlay permission. Without it, 1 is returned while the stored value
        // stays 2.
        if(p == 2)
        {
	        String[] perms = new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW};
	        if(!App.hasPermissions(perms))
	        	p = 1;
        }
        return p;
    }
    
    public static void setAcPlace(int val)
    {
    	getOrOpenPrefs().edit().putString("ac_place", String.valueOf(val)).commit();
    }

	public static WordSet getOftenSymbolsGroup()
	{
		return new WordSet("oftenSymbolsAdditional", App.getStr(R.string.often_symbols));
	}
	
	public static boolean recordRecentSymbol(String s)
	{
		// Nothing is recorded while no set is current, or when s matches one of the first
		// BASIC_VALUES.length symbols of the set; both cases return false.
		if(SymbolsManager.getCurrentSet() != null)
		{
			SymbolSet items = SymbolsManager.getCurrentSet();
			boolean contains = false;
			for (int i = SymbolSet.BASIC_VALUES.length - 1; i >= 0; i--) 
			{
				if(s.equals(items.getSymbol(i)))
				{
					contains = true;
					break;
				}
			}
			if(contains)
			{
				return false;
			}
		}
		else return false;
		WordSet symbols = SymbolsManager.getCurrentSet().getOftenSymbols();
		// An existing entry is removed before being reinserted at the front, so a repeated symbol
		// moves to the top instead of appearing twice.
		int pos = symbols.getStrings().indexOf(s);
		if(pos >= 0)
		{
			symbols.getStrings().removeAt(pos);
		}
		symbols.getStrings().insert(0, s);
		// Each call adds at most one entry, so dropping index maxHistory keeps the list at 20. A
		// full list of 20 plus a new symbol becomes 21 and loses its oldest entry.
		if(symbols.getCount() > maxHistory)
			symbols.getStrings().removeAt(maxHistory);
		
		symbols.save();
		return true;	
	}

	public static String symbolsGroupName(int smile, String prefix)
	{
		// Only 2 selects the symbols suffix and any other value means smileys, so
		// symbolsGroupName(2, "pref_table_columns") gives pref_table_columns_symbols.
		return prefix + (smile == 2 ? "_symbols" : "_smileys");
	}
	
	public static void setKeyDrawerFlags(int flags)
	{
		setInt("key_drawer_flags", flags);
	}
	
	public static int getKeyDrawerFlags()
	{
		return getInt("key_drawer_flags", 1 | 16 | 256);
	}
	
    private static String symbolsGroupKey(boolean smileys)
    {
    	return smileys ? "pref_user_symbols_group_smilles"
    			: "pref_user_symbols_group";
    }
    
    public static WordSetStore getSymbolsGroup(boolean smiles)
    {
    	return WordSetStore.getInstance(symbolsGroupKey(smiles));
	}
    
	public static boolean isUserSymbol(String s)
	{
		WordSetStore st = findSymbolsGroup(s);
		// True only when the smileys group holds s. A symbol held only by the plain symbols group
		// gives false.
		return st != null && symbolsGroupKey(true).equals(st.getKey());
	}

	public static WordSetStore findSymbolsGroup(String s)
	{
		// Returns the first group that holds s, checking smileys before symbols, or null when
		// neither does.
		WordSetStore groupSmile = WordSetStore.getInstance(symbolsGroupKey(true));
		if(groupSmile.containsKey(s))
			return groupSmile;
		WordSetStore groupSymbols = WordSetStore.getInstance(symbolsGroupKey(false));
		if(groupSymbols.containsKey(s))
			return groupSymbols;
		return null;
	}

	public static SharedPreferences getPrefs()
	{
		return getOrOpenPrefs();
	}

	public static void setStringPref(String key, String value)
	{
		setString(key, value);
	}

	public static int getInt(String key, int def)
	{
		return getOrOpenPrefs().getInt(key, def);
	}
	
    public static void setInt(String key, int value)
    {
    	getOrOpenPrefs().edit().putInt(key, value).commit();
    }
	
	public static final int getTableColumns(int place)
	{
		return AppPrefs.getInt(symbolsGroupName(place, "pref_table_columns"), 10);
	}

    public static boolean isPrefFlagSet(int flag)
    {
    	return KeyboardUtils.hasFlag(getInt("pref_flags", 15), flag);
    }
    
    public static void setPrefFlag(int prefflag, boolean isSet)
    {
    	int newflag = getInt("pref_flags", 15);
    	// Adding is guarded by hasBits, so += runs only when hasBits reports the flag absent;
    	// removal goes through clearBits. An unset pref_flags starts from 15.
    	if(isSet  && !FlagSet.hasBits(newflag, prefflag))//добавляем флаг
    		newflag +=prefflag;
    	if(!isSet && FlagSet.hasBits(newflag, prefflag))//убираем флаг
			newflag = FlagSet.clearBits(newflag, prefflag);
			
		setInt("pref_flags", newflag);
		
    }
    
	public static int flagsFor(boolean landscape, boolean pref)
	{
		// Picks one of four single-bit values: landscape with pref gives 8, landscape alone 2,
		// portrait with pref 4 and portrait alone 1.
		return landscape ? pref ? 8 : 2 
							: pref ? 4 : 1;
	}

	public static final void clearPrefsCache()
	{
		// Dropping the cache makes the next getOrOpenPrefs call rescan the directory and reopen
		// the file.
		prefs = null;		
	}
	
	public static final SharedPreferences getOrOpenPrefs()
    {
        // The file lookup, which may delete older candidate files, runs only while no cached
        // instance exists.
        if(prefs==null){
            File file = findPrefsFile();
            String name = null;
            if(file!=null){
                name = file.getName();
                // getSharedPreferences takes the name without .xml, so shar_pref_2.xml opens as
                // shar_pref_2 with mode 0. With no candidate file, the package's default
                // preferences are used.
                name = name.substring(0,name.lastIndexOf('.'));
            }
            if(name==null)
                prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
            else
                prefs = App.getContext().getSharedPreferences(name,0);
            ThemeManager.getInstance();
        }
        return prefs;
    }
	public static final int getPopupSettings()
	{
		return getInt("popupSettings", 12);
	}
	
}
