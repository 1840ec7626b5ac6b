/*
 * Keyboard appearance settings screen with a live preview keyboard; the integer extra "sa" picks
 * the content. Screen 0 lists the main options, 4 and 9 the smiley and symbol tables, 5 a single
 * option and 12 the user set editor. Screens 7 and 8 show a portrait or landscape page for
 * vertical touch correction. Static fields keep the layout language, the first skin and the first
 * keyboard per orientation across recreations, and onBackPressed clears them. Setting rows get
 * this activity and read the fields it exposes.
 */
package com.talrino.JbakKeyboare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrino.ctrl.FontSettings;
import com.talrino.ctrl.IntEditor;
import com.talrino.ctrl.UserSetEditor;
import com.talrino.dict.Suggestion;
import com.talrino.dict.SuggestionList;
import com.talrino.dlg.DialogBuilder;
import com.talrino.dlg.ButtonCallback;
import com.talrino.store.WordSetStore;
import com.talrino.text.TextFormat;
import com.talrino.util.DebugLog;
import com.talrino.util.FlagSet;
import com.talrino.util.MessageListener;
import com.talrino.util.WeakValue;
import com.talrino.util.Wrapper;

import java.util.ArrayList;
import java.util.Iterator;

public class SetKbdActivity extends Activity implements SettingsScreen, MessageListener
{
	/**
	 * Set in onCreate; onDestroy clears it only while it still points at this activity, so a newer
	 * instance is kept.
	 */
	static SetKbdActivity instance;
	/**
	 * Holds the inflated root view; every view lookup in this class goes through getRootView.
	 */
	private WeakValue viewHolder = new WeakValue();
	public View getRootView()
	{
		return (View) viewHolder.getValue();
	}
	private void setRootView(View container)
	{
		viewHolder.setValue(container);
	}
	private JbCandView candidateView;
	ListView listView;
	public SettingsAdapter adapter;
	
	/**
	 * Copied from the "sa" extra, 0 when absent; selects which screen onCreate builds.
	 */
	int settingsType;
	/**
	 * Stays null on screens other than 0, 4, 5, 9 and 12, for example the calibration screens.
	 */
	ArrayList<SettingItem> items;
	UserSetEditor settingsController;
	JbKbdView keyboardView;
	FlagSet verticalTypes;
	
	ArrayList<ThemeItem> themes;
	
	private com.google.android.gms.ads.j adView;
	
	private TextView calibrationToggle;
	TextView calibrationTest;
	EditText calibrationEdit;
	IntEditor sizeEditor;
	SpannableString testText;
	ForegroundColorSpan foregroundSpan;
	BackgroundColorSpan backgroundSpan;	
	boolean manualCalibration = true;
	private int symbolMode = 0;
	/**
	 * Static, so the first skin seen survives the activity being recreated until onBackPressed
	 * resets it.
	 */
	static ThemeItem savedSkin;
	/**
	 * Static as well: onCreate fills it only when null, so the "sl" extra is read only on a first
	 * creation or after onBackPressed has cleared it.
	 */
	static String layoutLanguage;
	String symbolGroup;

	boolean hasSmileTable = false;
	
	public TextFormat textFormat = new TextFormat();

	/**
	 * Host id of the first keyboard built in each orientation, recorded once per orientation until
	 * onBackPressed resets both.
	 */
	private static KeyboardId cachedKeyboardLandscape;
	private static KeyboardId cachedKeyboardPortrait;
		
	private KeyActionListener keyboardListener = new PreviewKeyListener(this);
	
	public final int getSettingsType()
	{
		return settingsType;
	}
	
	int touchY = -1; 
	
	int verticalCorrection = 0;
	int testPosition = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		MessageListener.registry.register(this);
		super.onCreate(savedInstanceState);
		instance = this;
		verticalTypes = new FlagSet(0);
        Language.reset();
        boolean landscape = KeyboardUtils.isLandscape(this);
        settingsType = getIntent().getIntExtra("sa", 0);
        
        settingsController = new UserSetEditor(this);
        		

        // Language fallback order: the kept static value, then the "sl" extra, then the last used
        // language.
        if (layoutLanguage == null)
        	layoutLanguage = getIntent().getStringExtra("sl");
        if (layoutLanguage == null)
        	layoutLanguage = KeyboardUtils.getLastLanguage(); 
        
        // Set for screens 4, 9 and 12, but screen 12 returns before the check at the end, so only
        // 4 and 9 can show the message.
        boolean showDialog = false;
        // Main screen: each item gets a power-of-two kind, a preference key and a title; the two
        // items of kinds 1 and 2 take the orientation instead.
        if (settingsType == 0)
			items = Wrapper.listOf(
	        		new SettingItem(this, 16384, "langs", R.string.lang),
	        		new SettingItem(this, 1, landscape),
	        		new SettingItem(this, 4, "kbd_skin_path", R.string.set_key_skins),
	        		new SettingItem(this, 2, landscape),
	        		new SettingItem(this, 8, "pMainFont", R.string.set_key_font_first),
	        		new SettingItem(this, 16, "pSecondFont", R.string.set_key_font_second),
	        		new SettingItem(this, 32, "pLabelFont", R.string.set_key_font_label),
	        		new SettingItem(this, 4096, "key_drawer_flags", R.string.letter_settings),
	        		new SettingItem(this, 64, "pAcFont", R.string.set_ac_font),
	        		new SettingItem(this, 128, "ac_place", R.string.set_autocomplete_panel),
	        		new SettingItem(this, 32768, "popupSettings", R.string.set_ch_keys_preview));
		else if (settingsType == 12)
		{
			showDialog = true;
			items = Wrapper.listOf(
	        		new SettingItem(this, 2048, "", R.string.user_set_user_sets),
	        		new SettingItem(this, 2048, "", R.string.selected_items),
	        		new SettingItem(this, 2048, "", R.string.user_set_add)
				);
		}
		else if (settingsType == 4 || settingsType == 9) {
			showDialog = true;
			// Screen 4 maps to symbol mode 1 and screen 9 to mode 2; the group name read for that
			// mode also suffixes the table font key.
			symbolMode = settingsType == 4 ? 1 : 2;
			symbolGroup = AppPrefs.symbolsGroupName(symbolMode, "");

	        items = Wrapper.listOf(			
					new SettingItem(this, 256, symbolGroup,
							settingsType == 4 ? R.string.set_key_smileys : R.string.set_key_symbols),
					new SettingItem(this, 512, "pref_table_font" + symbolGroup, R.string.set_key_table_font),
					new SettingItem(this, 1024, "", R.string.user_set_user_sets)
		        		);
		}
		else if (settingsType == 5)
		{
			// Screen 5 shows only the kind 1 item.
			items = Wrapper.listOf(
	        		new SettingItem(this, 1, landscape));
			
		}
        
        // Calibration: 7 locks portrait and 8 landscape, and each reads and writes its own
        // correction key.
        if (settingsType == 7 || settingsType == 8)
        {
        	if (settingsType == 7)
        	{
        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        	}
        	else
        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			
			setRootView(getLayoutInflater().inflate(R.layout.kbd_calibrate, null));
			calibrationEdit = (EditText) getRootView().findViewById(R.id.calibr_edit_test);
			calibrationTest = (TextView) getRootView().findViewById(R.id.calibr_test);
			testText = new SpannableString(calibrationTest.getText().toString());
			calibrationToggle = (TextView) getRootView().findViewById(R.id.toggle_calibr);
			sizeEditor = (IntEditor) getRootView().findViewById(R.id.calibr_size);
			keyboardView = (JbKbdView) getRootView().findViewById(R.id.keyboard);
			// The correction editor accepts values from -100 to 100.
			sizeEditor.setRange(-100, 100);
			
			String prefPath = null;
			if (settingsType == 7)
				prefPath = "pref_vertcorr_p";
			else
				prefPath = "pref_vertcorr_l";
			// Seeds the editor with the orientation's stored correction, or
			// JbKbdView.defaultCorrection when none is stored.
			sizeEditor.setValue(AppPrefs.getOrOpenPrefs().getInt(prefPath, JbKbdView.defaultCorrection));
			getRootView().findViewById(R.id.save).setOnClickListener(new SaveCorrectionListener(this));
			sizeEditor.setListener(new VerticalCorrectionListener(this));
			// Typing and touch on this preview go to calibration listeners instead of the
			// PreviewKeyListener used on the other screens.
			TypingListener typingListener = new TypingListener(this);
			TouchYListener touchListener = new TouchYListener(this);
			keyboardView.setKeyActionListener(typingListener);
			keyboardView.setOnTouchListener(touchListener);
			// No language keyboard is applied on this screen; it resets to the default keyboard
			// instead.
			KeyboardUtils.resetToDefaultKeyboard();
	        
			foregroundSpan = new ForegroundColorSpan(Color.GREEN);
			backgroundSpan = new BackgroundColorSpan(Color.GREEN);
	        
	        calibrationToggle.setOnClickListener(new ToggleModeListener(this));
	        setManualCalibration(true);
	        
	        setContentView(getRootView());
	        // Calibration skips the list, the ads, the candidate bar and the language keyboard set
	        // up below.
	        return;
        } 

        setRootView(getLayoutInflater().inflate(R.layout.kbd_set, null));
        // Window features must be requested before setContentView, which comes later on both
        // remaining paths.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getRootView().setBackgroundColor(Color.DKGRAY);
        
        // User set editor: only the root view and the editor are shown, and whether the "usn" name
        // is a user symbol set is passed to showEditor.
        if (settingsType == 12)
		{
			boolean own = AppPrefs.isUserSymbol(getIntent().getStringExtra("usn"));
	        setContentView(getRootView());
			settingsController.showEditor(own);
			return;
		}

    	listView = (ListView) getRootView().findViewById(R.id.list);
    	
        // Unless ad-free mode is on, an ad view from the ads library is configured, added as the
        // list footer and handed a request from the library's builder.
        if (!KbdModeChecker.isAdFree())
        {
			adView = new com.google.android.gms.ads.j(this);
			adView.a("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			adView.a(com.google.android.gms.ads.f.b);
        	listView.addFooterView(adView);
        	com.google.android.gms.ads.e builder = new com.google.android.gms.ads.e();
			builder.b(com.google.android.gms.ads.d.a);
			adView.a(builder.a());
        }
        
        keyboardView = (JbKbdView) getRootView().findViewById(R.id.keyboard);
        
        getRootView().findViewById(R.id.linearLayoutContainer);
        applyKeyboard(Language.keyboardFor(layoutLanguage));

        keyboardView.setKeyActionListener(keyboardListener);

        // Only the first keyboard per orientation is recorded, so later recreations keep the
        // earlier host.
        if (landscape && cachedKeyboardLandscape == null)
        	cachedKeyboardLandscape = ((ExtKeyboard) keyboardView.getKeyboard()).host;

		else if (!landscape && cachedKeyboardPortrait == null)
			cachedKeyboardPortrait = ((ExtKeyboard) keyboardView.getKeyboard()).host;

		
		if (savedSkin == null)
			savedSkin = KeyboardSkin.getSkin();
		
        setContentView(getRootView());
        
        candidateView = new JbCandView(this);
        
        adapter = new SettingsAdapter(this);
        listView.setAdapter(adapter);
 
        // Symbol screens switch the editor's mode instead of filling the sample candidate bar.
        if (settingsType == 4 || settingsType == 9) {
            settingsController.switchMode(settingsType == 4 ? 1 : 2);
        } else
        	updateCandidates();
        
        if (showDialog && !KbdModeChecker.isAdFree())
        	DialogBuilder.showMessage(this, App.getStr(R.string.settings_userset_symbols_desc_short));

	}
	
	/**
	 * Lists the titles of the smiley user sets when symbolGroup is "_smileys" and of the general
	 * user sets otherwise; the callback handles the pick.
	 */
	public final void showUserSets(ButtonCallback callback)
	{
		final WordSetStore ws = WordSetStore.getInstance(
				"_smileys".equals(symbolGroup) ? "pref_user_symbols_group_smilles" : "pref_user_symbols_group");
		String fileList[] = new String[ws.size()];
		for (int i = 0; i < ws.size(); i++)
		{
			fileList[i] = ws.getTitle(i);
		}

		DialogBuilder.showList(this, App.getStr(R.string.user_set_user_sets), callback, 
				fileList);
	}
	
	/**
	 * Opens the user set editor (screen 12) for a set name; the start goes through the application
	 * context, which is why FLAG_ACTIVITY_NEW_TASK is needed.
	 */
	public static void start(Context ctx, String name)
	{
		Intent intent = new Intent(ctx == null ? App.getContext() : ctx, SetKbdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("sa",
				12).putExtra("usn", name);
		App.getContext().startActivity(intent);
	}

	/**
	 * Asks for a new set name in an input dialog that starts empty; AddSetDialogListener handles
	 * the result together with showSet.
	 */
	public static void showCreateDialog(Context ctx, final boolean showSet)
	{
		DialogBuilder.showInput(ctx, App.getStr(R.string.user_set_create), "", new AddSetDialogListener(showSet));
	}
	
	public final JbKbdView getKeyboardView()
	{
		return keyboardView;
	}
	
	/**
	 * Fills the candidate bar with sample strings. All get type 2, then the first becomes type
	 * 1000, and each later entry i scores 700 - 100 * i, giving 600 for the second entry and 200
	 * for the sixth.
	 */
	final void updateCandidates()
	{
		candidateView.init();
		String testStr [] = getResources().getStringArray(R.array.cpl_test);
		SuggestionList list = new SuggestionList(testStr);
		Iterator iterator = list.iterator();
		while (iterator.hasNext())
		{
			Suggestion cpl = (Suggestion) iterator.next();
			cpl.type = 2;
		}
		((Suggestion) list.get(0)).type = 1000;
		for (int i = 1; i < list.size(); i++)
			((Suggestion) list.get(i)).score = 700 - 100 * i;
		candidateView.setCandidates(list, 2);
		
		// Place 2 clears the fullscreen flag and any other place sets it, before the bar is
		// attached at that place.
		int acPlace = AppPrefs.getAcPlace();
		if (acPlace == 2)
    		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	else
    		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		candidateView.attachTo(keyboardView, acPlace);
		// If the keyboard service is running and has a panel, that panel is updated as well.
		ServiceJbKbd service = ServiceJbKbd.instance;
		if (service != null && service.keyboardPanel != null)
			service.keyboardPanel.update();
	}
	
	
    /**
     * Clears the static instance only if it is still this activity, empties the root view and
     * calls d() on the ad view before super.onDestroy.
     */
    @Override
	protected void onDestroy() 
	{
    	if (instance == this)
    		instance = null;
    	if (getRootView() instanceof ViewGroup)
    		((ViewGroup) getRootView()).removeAllViews();
        if (adView != null)
        	adView.d();
		super.onDestroy();
        if (items != null)
    		DebugLog.unregisterAll(keyboardView);
		// Drops the key listener, so the view no longer refers to this activity through it.
		if (keyboardView != null)
		{
			keyboardView.setKeyActionListener(null);
			DebugLog.unregisterAll(keyboardView);
		}
		
		DebugLog.unregisterAll(settingsController, adView, viewHolder, this);
	}
    
    /**
     * Back clears every static kept across recreations, so the next launch starts again from its
     * intent.
     */
    @Override
	public void onBackPressed() 
	{
    	
    	cachedKeyboardLandscape = null;
    	cachedKeyboardPortrait = null;
    	savedSkin = null;
    	layoutLanguage = null;
    	if (keyboardView != null)
    			keyboardView.setOnKeyboardActionListener(null);
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		if (ServiceJbKbd.instance != null)
			ServiceJbKbd.instance.onSettingsPaused();
    	super.onPause();
		if (adView != null)
			adView.b();
	}

	@Override
	protected void onResume() 
	{
		// Makes this preview the global keyboard view; it stays null on screen 12, which never
		// looks up a keyboard.
		JbKbdView.instance = keyboardView;
		super.onResume();

        if (adView != null)
        	adView.a();
	}

	/**
	 * Clears the id's loaded keyboard before createKeyboard builds the preview's keyboard from it.
	 */
	final void applyKeyboard(KeyboardId keyboard)
	{
		keyboard.loadedKeyboard = null;
		keyboardView.setKeyboard(KeyboardUtils.createKeyboard(this, keyboard));
	}
	
	
	/**
	 * Stores the language code of the shown keyboard in the static layoutLanguage and refreshes
	 * the rows.
	 */
	public final void refreshLanguage() 
	{
		layoutLanguage = ((ExtKeyboard) keyboardView.getKeyboard()).host.store.code;
		adapter.notifyDataSetChanged();
	} 

	
	
	/**
	 * Manual mode shows the input area and test text and hides the edit box and size editor; auto
	 * mode swaps them.
	 */
	final void setManualCalibration(boolean manual)
	{
		manualCalibration = manual;
		if (manual)
		{
			calibrationToggle.setText(R.string.calibr_toggle_manual);
			getRootView().findViewById(R.id.calibr_input).setVisibility(View.VISIBLE);
			getRootView().findViewById(R.id.calibr_test).setVisibility(View.VISIBLE);
			getRootView().findViewById(R.id.calibr_edit_test).setVisibility(View.GONE);
			getRootView().findViewById(R.id.calibr_size).setVisibility(View.GONE);
		}
		else
		{
			calibrationToggle.setText(R.string.calibr_toggle_auto);
			getRootView().findViewById(R.id.calibr_input).setVisibility(View.GONE);
			getRootView().findViewById(R.id.calibr_test).setVisibility(View.GONE);
			getRootView().findViewById(R.id.calibr_edit_test).setVisibility(View.VISIBLE);
			getRootView().findViewById(R.id.calibr_size).setVisibility(View.VISIBLE);
		}
			
	}

	/**
	 * With save false, the value is written at once to the orientation's key (7 portrait,
	 * otherwise landscape) and the screen closes through onBackPressed, which also clears the
	 * statics. With save true, a dialog quoting the value and the default asks first, and
	 * ConfirmClickListener receives the value.
	 */
	final void saveVerticalCorrection(boolean save, int verticalCorrection)
	{
		if (!save)
		{
			String pref = null;
			if (settingsType == 7)
			{
				pref = "pref_vertcorr_p";
				AppPrefs.getOrOpenPrefs().edit().putInt(pref, verticalCorrection).commit();
			}
			else
			{
				pref = "pref_vertcorr_l";
				AppPrefs.getOrOpenPrefs().edit().putInt(pref, verticalCorrection).commit();
			}
			onBackPressed();
		}
		else
			DialogBuilder.showWithListener(this, 
					String.format(getString(R.string.calibr_save), verticalCorrection, JbKbdView.defaultCorrection)
					, new ConfirmClickListener(this, verticalCorrection));
	}

	/**
	 * Shows a font's size as a percentage of the cached main text paint size, capping it at that
	 * size. A size of 30 against 40 reads 75%, while 50 against 40 sets the font to 40 and reads
	 * 100%. A zero main size counts as 100%.
	 */
	static void updateFontSize(FontSettings font) 
	{
		float baseFontSize = font.getFontSize();
		float maxFontSize = KeyboardUtils.getDrawableCache().textPaint.getTextSize();
		if (maxFontSize == 0)
			maxFontSize = baseFontSize;
		float ratio = baseFontSize / maxFontSize;
		if (ratio > 1f)
		{
			font.setFontSize((int) maxFontSize);
			ratio = 1f;
		}
		String txtPerc = String.valueOf((int) (ratio * 100f));
		txtPerc += "% " + App.getStr(R.string.perc_from_main);
		font.getSizeView().setText(txtPerc);
	}
	
	final void onKeyboardChanged()
	{
		adapter.notifyDataSetChanged();
	}

	/**
	 * Only one message type refreshes the rows; adapter is null on the calibration and user set
	 * screens, which never build it.
	 */
	@Override
	public final void onMessage(int type) 
	{
		if (type == 16777221 && adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		textFormat = null;
		super.onConfigurationChanged(newConfig);
	}

}
