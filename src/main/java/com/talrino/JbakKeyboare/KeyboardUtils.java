/*
 * Extends ClipEditAction and implements KeyboardSettings, so commandKeys and the option tables are
 * reachable here as plain fields. Every layout change goes through createKeyboard, which builds a
 * KeyboardLayout for a KeyboardId and resets lastKeyCode, and then reaches the screen through
 * JbKbdView.instance.setKeyboard. handleKeyCode is the central dispatcher of negative codes. It
 * may call itself, passes codes -300..-399 to ServiceJbKbd.handleExtKey, and passes unmatched
 * codes to ServiceJbKbd.handleKey. The commandKeys helpers convert between a stored decimal code
 * string and a table index.
 */
package com.talrino.JbakKeyboare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.talrino.dlg.ButtonCallback;
import com.talrino.dlg.DialogBuilder;
import com.talrino.dlg.DlgActivity;
import com.talrino.drawers.LayoutRules;
import com.talrino.items.ItemSet;
import com.talrino.util.TextBuilder;

import java.io.File;
import java.util.ArrayList;

/**
 * Static helpers for switching layouts, dispatching special key codes, migrating preferences and
 * small utilities. Most of them act on JbKbdView.instance.
 */
final public class KeyboardUtils extends ClipEditAction implements KeyboardSettings{
	/**
	 * Every layout built through createKeyboard resets this to -201.
	 */
	public static int lastKeyCode=-201;

	/**
	 * Reads the code of the current Language. The keyboard view is not consulted.
	 */
	public final static String getCurrentLayoutName()
	{
		return Language.current().code;
	}

	/**
	 * Returns true only when every permission is already granted. Otherwise it requests the
	 * missing ones, passes the callback along, and returns false.
	 */
	public final static boolean ensurePermissions(Object dialogMsg, ButtonCallback callback,String ... permissions)
	{
		// A null result from filterNotGranted means nothing is missing, and the return statement
		// below tests the same null.
		String notGranted[] = DlgActivity.filterNotGranted(permissions);
		if(notGranted!=null)
		{
			new TextBuilder(App.getContext()).appendValue(dialogMsg, true)
			.appendInt(R.string.permission_confirm_ok);
			// Only the permissions still missing are requested, and the callback is handed on with
			// them.
			DlgActivity.requestPermissions(dialogMsg, R.string.permission_confirm_app_details,
					R.string.permission_confirm_ok, callback, notGranted);
		}
		return notGranted==null;
	}

	/**
	 * Any overlap between flags and the mask counts, so a mask of several bits is true as soon as
	 * one of them is set in flags.
	 */
	public final static boolean hasFlag(int flags, int flag)
	{
		return (flags&flag)>0;
	}

	/**
	 * The XOR runs only when hasFlag reports the flag as set, so this clears the flag and never
	 * sets it.
	 */
	public final static int clearFlag(int flags, int flag)
	{
		if(hasFlag(flags, flag))
			return flags ^ flag;
		return flags;
	}
	
	public final static int minValue(int iFirstValue, int iSecondValue)
	{
		return iFirstValue<iSecondValue ? iFirstValue:iSecondValue;
	}
	public final static int maxValue(int iFirstValue, int iSecondValue)
	{
		return iFirstValue>iSecondValue ? iFirstValue:iSecondValue;
	}


	public final static void logError(Throwable e)
	{
		// The message is logged only when it is present. The stack trace is always logged.
		if(e.getMessage()!=null)
			Log.e("JBK",e.getMessage());
		Log.e("JBK", Log.getStackTraceString(e));	
	}
	public static ExtKeyboard getCurrentKeyboard()
	{
		// Returns null while no keyboard view exists.
		if(JbKbdView.instance == null)
			return null;
		return (ExtKeyboard) JbKbdView.instance.getKeyboard();
	}

	/**
	 * Prefers the running input service, then the set-editing activity, then the application
	 * context.
	 */
	public static Context getBestContext()
	{
		if(ServiceJbKbd.instance!=null)
		{
			return ServiceJbKbd.instance;
		}
		if(SetKbdActivity.instance!=null)
			return SetKbdActivity.instance;
		return App.getContext();
	}
	public static boolean isValidKeyboard(KeyboardId keyboard)
	{
		// Rejects null and any keyboard whose store has Language.flagFixed set.
		return keyboard!=null && !keyboard.store.isFlagSet(Language.flagFixed);
	}
	public static void reloadNumKeyboard()
	{
		// These switches expect JbKbdView.instance to be non-null and do not check it.
		KeyboardId kd = Language.keyboardFor("num");
		JbKbdView.instance.setKeyboard(createKeyboard(App.getContext(), kd));
	}

	public static void setSymbolKeyboard(boolean symbol2)
	{
		// ServiceJbKbd.handleKey passes whether the current store is "symbol". Shift on "symbol"
		// therefore loads "symbol2", and shift anywhere else loads "symbol".
		KeyboardId kd = Language.keyboardFor(symbol2?"symbol2":"symbol");	
		JbKbdView.instance.setKeyboard(createKeyboard(App.getContext(), kd));			
	}
	/**
	 * Always uses the application context, whatever context the caller holds.
	 */
	public static KeyboardLayout wrapKeyboard(KeyboardId id)
	{
		return createKeyboard(App.getContext(), id);
	}
	public static KeyboardLayout createKeyboard(Context context,KeyboardId id){
		lastKeyCode=-201;
		return new KeyboardLayout(context, id);
	}

	/** \brief устанавливает исходную раскладку.
	 */
	public static void resetToDefaultKeyboard()
	{
		getCurrentKeyboard();
		// The first entry of Language.all() is the default language. The current orientation picks
		// its layout variant.
		Language first = (Language) Language.all().get(0);
		KeyboardId kd = first.keyboard(isLandscape(App.getContext()));
		JbKbdView.instance.setKeyboard(createKeyboard(App.getContext(), kd));
	}

	public static String getLastLanguage()
	{
		// Falls back to the first language's code when "lastLng" was never stored.
		return AppPrefs.getOrOpenPrefs().getString("lastLng", Language.first().code);
	}

	public static JbKbdView getKeyboardView()
	{
		return JbKbdView.instance;
	}
	static Database getEditorInstance()
	{
		// Reuses Database.instance when it is set. Otherwise every call builds a new Database.
		if(Database.instance!=null)
			return Database.instance;			
		return new Database(App.getContext());
	}

	public static int getAcPadding()
	{
		// "ac_padding" defaults to 0 when it was never stored.
		return AppPrefs.getInt("ac_padding", 0);
	}

	private static boolean openActivityAfterClosing(Class<?> c)
	{
		// Finishes the open settings screen before starting the next activity.
		if(JbKbdPreference.instance!=null)
			JbKbdPreference.instance.finish();
		// Runs with the application context, so startActivity adds NEW_TASK and, from Honeycomb
		// on, CLEAR_TASK as well.
		return startActivity(c, App.getContext());		
	}

	static boolean startActivity(Class<?> c, Context context)
	{
		boolean ok = true;
		try{
			Intent it = new Intent(context, c);
			// A non-Activity context needs FLAG_ACTIVITY_NEW_TASK. From Honeycomb on, CLEAR_TASK
			// also starts that task fresh. Any failure is logged and reported as false.
			if(!(context instanceof Activity))
			{
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
					it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}
			context.startActivity(it);
		} catch (Throwable e) {
			logError(e);
			ok = false;
		}
		return ok;
	}
	/**
	 * Returns true only from the early returns. Cases that end in break return false, even after
	 * they have acted.
	 */
	static boolean handleKeyCode(int keyCode)
	{
		// Only the -300..-399 branch sets handled to false. Every other early return that uses
		// handled gives true. The cases -504, -508, -503, -505 and -506 return the result of the
		// call they make instead.
		boolean handled = true;
		// codes -300..-399 are passed to the input service
		if(keyCode<=-300 && keyCode>=-399)
		{
			// Only a keyboard hosted by the input service takes these codes. Otherwise the key is
			// reported unhandled.
			if(JbKbdView.instance!=null && JbKbdView.instance.hostContext instanceof ServiceJbKbd)
				ServiceJbKbd.instance.handleExtKey(keyCode);
			else
				handled = false;
			return handled;
		}
		switch(keyCode){
		// From a non-letter layout this returns to letters. From letters it opens the user symbol
		// popup, the letters again, or the symbol layout.
		case -2:
			// This case and the ones below read JbKbdView.instance without a null check, so a
			// keyboard view must exist.
			if(!JbKbdView.instance.isLetterKeyboard())
			{
				JbKbdView.instance.resetKeyboard(false);
				return handled;
			}
			// The flag tested here is the symbol preference for this orientation, the same flag
			// that -27 and -29 write. After -27 turns it on, -2 opens the ItemSet(2) popup instead
			// of a layout.
			if(JbKbdView.instance.hostContext instanceof ServiceJbKbd && AppPrefs.isPrefFlagSet(AppPrefs.flagsFor(false, isLandscape(App.getContext()))))
			{
				KbdPopupMenu.create(new ItemSet(2));
			}
			else if (((ExtKeyboard) JbKbdView.instance.getKeyboard()).host.hasTable("symbol")) {
				JbKbdView.instance.resetKeyboard(false);
			}
			else
			{
				setSymbolKeyboard(false);
			}
			break;
		case -21:
			KbdPopupMenu.showLanguageMenu();
			break;
		case -30:
		case -29:
		case -28:
		case -27:
		{
			// The four codes encode two bits. -30 and -28 select the smiley preference, and -27
			// and -28 store true. For example, -28 turns the smiley preference on, and -29 turns
			// the symbol preference off.
			boolean smileys = keyCode == -30 || keyCode == -28;
			boolean value = keyCode == -27 || keyCode == -28;
			AppPrefs.setPrefFlag(AppPrefs.flagsFor(smileys, isLandscape(App.getContext())), value);
			if(!JbKbdView.instance.isLetterKeyboard())
				JbKbdView.instance.resetKeyboard(false);
			// Re-dispatches -24 or -2 so the chosen mode shows at once. The reset above makes -2
			// start from letters.
			handleKeyCode(smileys ? -24: -2);
			break;
		}
		case -20:	
			// -22 and -23 take the same path, switchMode(false), while -20 passes true.
			JbKbdView.instance.switchMode(true);
			break;
		case -22:
			JbKbdView.instance.switchMode(false);
			break;
		case -23:
			JbKbdView.instance.switchMode(false);
			break;
		case -504:
			// The result of showClipboard is returned as is, not the value of handled.
			return KbdPopupMenu.showClipboard();
		case -24:
			// Counterpart of the -2 case for smileys. flagsFor(true, ...) is the flag that -28 and
			// -30 write.
			if(JbKbdView.instance.hostContext instanceof ServiceJbKbd && AppPrefs.isPrefFlagSet(AppPrefs.flagsFor(true, isLandscape(App.getContext()))))
			{
				KbdPopupMenu.showDefaultMenu();
			}
			else
			{
				KeyboardId kd = Language.keyboardFor("smile");
				JbKbdView.instance.setKeyboard(createKeyboard(App.getContext(), kd));
			}
			break;
		case -500:
			// Outside the input service -500 does nothing, and the method returns false.
			if(JbKbdView.instance.hostContext instanceof ServiceJbKbd)
				ServiceJbKbd.showMenu();
			break;
		case -25:
		{
			KeyboardId kd = Language.keyboardFor("edittext");
			JbKbdView.instance.setKeyboard(createKeyboard(App.getContext(), kd));
			break;
		}
		case -501:	
			// -501 and -509 both start voice input the same way, while -510 calls startImeInput
			// instead.
			VoiceRecognizer.getInstance().startVoice();
			return handled;
		// -10000 and -10005 do nothing and return false.
		case -10000:
			break;
		case -508:
			ServiceJbKbd.closeKeyboard();
			// closeKeyboard does nothing when no service is running, so the activity still opens
			// from the settings screens.
			return openActivityAfterClosing(SetKbdActivity.class);
		case -503:
			ServiceJbKbd.closeKeyboard();
			return openActivityAfterClosing(JbKbdPreference.class);
		case -10005:
			break;
		case -10006:
		{
			// Asks about the dictionary for the current language's code.
			DictionaryDownloader.getInstance().getDictionaryState(true, Language.current().code);
			break;
		}
		// Acts only while the templates panel exists. Edit mode is switched on before the template
		// editor opens.
		case -505:
			if(TemplatesPanel.instance!=null)
			{
				if(KbdPopupMenu.activeMenu!=null)
					KbdPopupMenu.activeMenu.closeMenu();
				TemplatesPanel.instance.setEditMode(true);
				return openActivityAfterClosing(TplEditorActivity.class);
			}
			break;
		case -509:
			VoiceRecognizer.getInstance().startVoice();
			return handled;
		case -510:
			VoiceRecognizer.getInstance().startImeInput();
			return handled;
		case -506:
			if(KbdPopupMenu.activeMenu!=null)
				KbdPopupMenu.activeMenu.closeMenu();
			return openActivityAfterClosing(TplEditorActivity.class);
		case -502:
		    new TemplatesPanel().show();
			return handled;
		case -520:
		    // The view's gesture settings are applied again right after the change, so the new
		    // joined-letters setting takes effect without reloading the layout.
		    JbKbdView.setJoinedLetters(true);
		    JbKbdView.instance.applyGestureSettings();
			break;
		case -521:
		    JbKbdView.setJoinedLetters(false);
		    JbKbdView.instance.applyGestureSettings();
			break;
		case -522:
		{
		    // Index 0 is joined letters and index 1 is use gestures, matching the order in
		    // setItemResIds. GestureDialogListener reads the checked states back under key 19.
		    ArrayList<Integer> checked = new ArrayList<Integer>();
		    if(JbKbdView.isGestureInputEnabled())
		        checked.add(Integer.valueOf(0));
		    if(AppPrefs.getBoolean("use_gestures"))
		        checked.add(Integer.valueOf(1));
		    DialogBuilder builder = (DialogBuilder) DialogBuilder.forMultiChoice(null).setButtonStyle(1)
		    .setAndApply(Byte.valueOf((byte) 22), TextBuilder.of(R.string.set_key_gestures).
		            appendIfNotEmpty(String.valueOf(TextBuilder.ELLIPSIS)).build()).setItemResIds(new Integer[]{R.string.set_key_gestures_letters,R.string.set_key_use_gestures})
		    .put(Byte.valueOf((byte) 19), checked);		    
		    builder.showWithCallback(new GestureDialogListener());
			break;
		}
		// Returns true even when no input service is running to receive the key.
		default:
			if(ServiceJbKbd.instance!=null)
				ServiceJbKbd.instance.handleKey(keyCode);
			return handled;
		}
		return false;		
	}

	/**
	 * "d_vr" gives -501, "tab" gives 9 and "opt" gives -500. Every other name, including other
	 * "d_" names, gives 0.
	 */
	public static int keyCodeForName(String keyName)
	{
		int keyCode = 0;
		if(keyName.startsWith("d_"))
		{
			// The prefix is stripped before the comparison, so "d_vr" matches as "vr", while a
			// bare "vr" gives 0.
			keyName = keyName.substring(2);
			if(keyName.equals("vr"))
				keyCode = -501;		
		}
		else if(keyName.equals("tab"))
			keyCode = 9;
		else if(keyName.equals("opt"))
			keyCode = -500;
		return keyCode;
	}
	public static Bitmap getKeyIcon(int keyCode)
	{
		// Codes without an entry keep icon 0 and return null.
		int icon = 0;
		switch(keyCode)
		{
		case -500:
			icon = R.drawable.sym_keyboard_menu;
			break;
		case -501:
			icon = R.drawable.sym_keyboard_voice_input;
			break;
		case -25:
			icon = R.drawable.sym_keyboard_edit;
			break;
		case -24:
			icon = R.drawable.sym_keyboard_smiley;
			break;
		case 9:
			icon = R.drawable.sym_keyboard_tab;
			break;
		case -502:
			icon = R.drawable.sym_keyboard_paste;
			break;
		}
		if(icon==0)
			return null;
		// Goes through getDrawableCache, so without a skin instance each icon comes from a newly
		// built KeyboardSkin.
		return getDrawableCache().getBitmap(icon);
	}
	final public static KeyboardSkin getDrawableCache()
	{	
		// While no skin instance exists, each call creates a new KeyboardSkin.
		return KeyboardSkin.instance==null ? new KeyboardSkin() : KeyboardSkin.instance;
	}	
	/**
	 * Reads right to left and skips characters that are not hex digits. For example, "0x1F" gives
	 * 15 + 1*16 = 31. After eight digits the shift makes digit 0, so earlier digits add nothing.
	 * "FFFFFFFF" gives -1.
	 */
	public static int parseHex(String s){
		int digit=1;
		int hex=0;
		int hxVal=0;
		for (int i=s.length()-1;i>=0;i--)
			if ((hxVal=Character.digit(s.charAt(i), 16))!=-1)
			{
				// Skipped characters leave digit unchanged. For example, "1_0" reads '0' as 0*1,
				// skips '_', then reads '1' as 1*16, which gives 16.
				hex+=hxVal*digit;
				digit=digit << 4;
			}
		return hex;
	}

	final public static boolean isLandscape(Context context)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// A square screen counts as portrait.
		return metrics.widthPixels>metrics.heightPixels;		
	}

	static final boolean isLandscapeNow()
	{
		return isLandscape(App.getContext());
	}

	/**
	 * Converts the old pixel heights "kh" and "khl" to dp floats, and the boolean "vs" to the
	 * string "1" or "0". Old keys are removed, so running this again changes nothing.
	 */
	public static void migratePreferences(Context context)
	{
		SharedPreferences sp = AppPrefs.getOrOpenPrefs();
		SharedPreferences.Editor e = sp.edit();
		if(sp.contains("kh"))
		{
			int oldKh = sp.getInt("kh", 0);
			e.remove("kh");
			// The removal and the new value sit in one editor, so both land together in the commit
			// at the end.
			e.putFloat("kh_p", LayoutRules.toDp(context,true, oldKh));
		}
		if(sp.contains("khl"))
		{
			int oldKh = sp.getInt("khl", 0);
			e.remove("khl");
			e.putFloat("kh_l", LayoutRules.toDp(context, false, oldKh));
		}
		if(sp.contains("vs"))
		{
			// The old boolean is read from sp, not from the editor, so its place before the remove
			// call does not matter.
			e.putString("vibro_short", sp.getBoolean("vs", false) ? "1" : "0");
			e.remove("vs");			
		}
		// Seeds "key_preview" from "ch_preview" (default true) only when it is unset.
		if(!sp.contains("key_preview"))
			e.putString("key_preview", sp.getBoolean("ch_preview", true) ? "1" : "0");
		// commit writes synchronously, so the converted keys can be read as soon as this method
		// returns.
		e.commit();
	}
	public static File[] listFilesWithSuffix(File dir, String ... splitters)
	{
		// File.listFiles gives null when dir is not a readable directory, and that null is passed
		// on to the caller.
		return dir.listFiles(new SuffixFilter(splitters));
	}
	final public static CharSequence[] getLabels(Context context){
		// Both arrays assume commandKeys holds at least 19 entries.
		CharSequence[] labels=new CharSequence[19];
		for (int i=labels.length;--i>=0;)
			labels[i]=context.getText(commandKeys[i].first);
		return labels;
	}

	final public static CharSequence[] getValues(){
		// The values are the codes as decimal strings, for example "-5" for entry 1. indexOfValue
		// decodes such a string back to the same index.
		CharSequence[] values=new CharSequence[19];
		for (int i=values.length;--i>=0;)
			values[i]=String.valueOf(commandKeys[i].second);
		return values;
	}

	/**
	 * Integer.decode accepts decimal, "0x" or "#" hex, and leading-zero octal. Unparsable input or
	 * an unknown code maps to index 0.
	 */
	final public static int indexOfValue(String input)
	{
		try{
			// For example, "-0x5" decodes to -5 and gives index 1. "010" decodes as octal 8,
			// matches no code, and gives 0. "abc" throws and also gives 0.
			int code = Integer.decode(input);
			for (int i=0;i<19;i++)
			{
				if(commandKeys[i].second == code)
					return i;
			}
		}catch (Throwable t){
		}
		return 0;
	}

	final public static IntPair loadSetting(String key, SharedPreferences prefs)
	{
		// A stored value that matches no command falls back to entry 0.
		final String v = prefs.getString(key, getDefaultValue(key));
		// With empty prefs, loadSetting("g_down", prefs) gives entry 9, code -3, and any other key
		// gives entry 0, code 0.
		return commandKeys[indexOfValue(v)];
	}
	public final static String getDefaultValue(String preferenceKey){
		// "g_down" defaults to the code of commandKeys[9]. Every other key defaults to "0".
		return "g_down".equals(preferenceKey)?(""+commandKeys[9].second):"0";			
	}

	public static void sendFeedback(Context context, String subject, String text)
	{
		Intent mail = new Intent(Intent.ACTION_SEND);
		// A null context falls back to the application context, which then also receives the
		// NEW_TASK flags below.
		if(context==null)
			context = App.getContext();
		// The application context is not an Activity, so both the mail intent and the chooser need
		// NEW_TASK.
		if(context == App.getContext())
			mail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mail.setType("text/message");
		mail.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
		mail.putExtra(Intent.EXTRA_SUBJECT, subject);
		mail.putExtra(Intent.EXTRA_TEXT, text);
		// The chooser lets the user pick the mail app. The chooser intent needs its own NEW_TASK
		// flag, because the one added to mail applies only to mail.
		Intent chooser = Intent.createChooser(mail, context.getString(R.string.act_feedback));
		if(context == App.getContext())
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);		
	}

	/**
	 * Returns an empty string when the package info cannot be read.
	 */
	private static String getVersionName(Context context)
	{
		PackageManager pm = context.getPackageManager();
		PackageInfo pkgInfo;
		String res = "";
		try {
			pkgInfo = pm.getPackageInfo(context.getPackageName(), 0);
			res = pkgInfo.versionName; 
		} catch (Throwable e) {
		}
		return res;
	}
	public static String getAppTitle(Context context){
		// The name and the version are joined by one space, so an unreadable package leaves a
		// trailing space.
		return context.getString(R.string.app_name)+" "+getVersionName(context);
	}

}
