/*
 * Builds one row of the keyboard settings list and applies its changes. The type chosen at
 * construction decides which controls buildView inflates into the row. The listener objects it
 * attaches get this item and use helpers such as applySet, applyTable, applySkin, reloadTable and
 * showOptions. State is shared through the owning activity: its keyboard view, settings
 * controller, cached theme list, smile-table flag, and the verticalTypes bits that set each row's
 * orientation.
 */
package com.talrino.JbakKeyboare;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.cache.CachedShape;
import com.talrino.store.WordSet;
import com.talrino.store.WordSetStore;
import com.talrino.text.TextFormat;
import com.talrino.ctrl.ButtonMenu;
import com.talrino.dlg.ButtonCallback;
import com.talrino.dlg.DialogBuilder;
import com.talrino.ctrl.EditFlagsMenu;
import com.talrino.ctrl.FontSettings;
import com.talrino.ctrl.IntEditor;
import com.talrino.ctrl.MagicLinearLayout;
import com.talrino.items.ItemSet;
import com.talrino.e.TableLayouts;
import com.talrino.keyboard.KeyboardResources;
import com.talrino.util.FlagSet;
import com.talrino.util.PropertyList;
import com.talrino.util.Selection;
import com.talrino.util.TextBuilder;
import com.talrino.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;

public final class SettingItem
{
	final SetKbdActivity activity;
	/**
	 * Orientation the row edits; buildTableSettings uses it to pick which table preference flag
	 * applies.
	 */
	boolean landscape = false;
	/**
	 * Picks the control block in buildView and is the bit tested in the activity's verticalTypes.
	 */
	public int type;
	private int title;
	/**
	 * Assigned only by buildView, for types 2 and 256.
	 */
	IntEditor sizeEditor;
	private View defaultButton;
	/**
	 * Preference key the row edits. The orientation constructor sets it only for types 1 and 2,
	 * and the font rows are keyed by it.
	 */
	String prefKey;
	
	/**
	 * Labels showing the current choice; completeTypeView serves the language name in type 16384
	 * and the completion place in type 128.
	 */
	TextView completeWordsView, completeTypeView;
	
	public SettingItem(SetKbdActivity parent, int type_, String prefKey, int title)
	{
		activity = parent;
		this.type = type_;
		this.title = title;
		this.prefKey = prefKey;
	}
	
	/**
	 * For types 1 and 2, the title and key follow the orientation; for example, type 2 in
	 * landscape gets "kh_l". For any other type the title stays 0 and prefKey stays null.
	 */
	public SettingItem(SetKbdActivity parent, int type_, boolean landscape_)
	{
		activity = parent;
		this.type = type_;
		if(type == 1)
		{
			title = landscape_ ? R.string.set_key_keyboard_layout_landscape : R.string.set_key_keyboard_layout_portrait;
			prefKey = landscape_ ? "kl_path_" : "kp_path_";
		}
		if(type == 2)
		{
			title = landscape_ ? R.string.set_key_height_landscape : R.string.set_key_height_portrait;
			prefKey = landscape_ ? "kh_l" : "kh_p";
		}

		this.landscape = landscape_;
	}

	/**
	 * Rebuilds the row from scratch on every call, which lets SettingsAdapter pass in a recycled
	 * view.
	 */
	public final void buildView(View ctrl)
	{
		TextView titleView = (TextView)ctrl.findViewById(R.id.title);
		titleView.setText(activity.getString(title));
		ViewGroup container = (ViewGroup) ctrl.findViewById(R.id.settings_type_container);
		// Drops controls from an earlier build so a reused row shows only this item's controls.
		container.removeAllViews();
		View controls = null;
		switch(type)
		{
		case 4:
			controls = activity.getLayoutInflater().inflate(R.layout.settings_skin, null);
			buildSkinSettings(controls);
			break;
		case 1:
			controls = activity.getLayoutInflater().inflate(R.layout.settings_kbd_layout, null);
			buildTableSettings(controls);
			break;
		case 2:
			controls = activity.getLayoutInflater().inflate(R.layout.settings_key_height, null);
			// Key height moves in steps of 2, 4 or 8 within 20 to 300, starting from the skin's
			// height for the current orientation.
			sizeEditor = (IntEditor)controls.findViewById(R.id.key_height);
			defaultButton = controls.findViewById(R.id.defaultValue);
			
			sizeEditor.setSteps(new int[]{2, 4, 8});
			sizeEditor.setRange(20, 300);
			int value = KeyboardSkin.getKeyHeight(getKbdMode());
			sizeEditor.setValue(value);
			sizeEditor.setListener(new KeyHeightListener(this));
			defaultButton.setOnClickListener(new KeyHeightDefaultListener(this));
			break;
		case 16384:
			controls = activity.getLayoutInflater().inflate(R.layout.settings_lang, null);
			LangClickListener langListener = new LangClickListener(this);
			WordSet set = null;
			// Language row for the layout language. The name label opens the language choice, and
			// the download and use-for-input controls are hidden for languages with the fixed
			// flag.
			Language lang = Language.byCode(SetKbdActivity.layoutLanguage);
			completeTypeView = ((TextView)controls.findViewById(R.id.langName));
			completeTypeView.setVisibility(View.VISIBLE);
			completeTypeView.setText(Language.labelFor(SetKbdActivity.layoutLanguage));
			completeTypeView.setOnClickListener(langListener);
			
			View downloadView = controls.findViewById(R.id.download_dictionary);
			downloadView.setOnClickListener(new DownloadDictionaryListener());
			// The download button also needs dictionary state 2 for that language.
			com.talrino.util.ViewUtils.setVisible((!lang.isFlagSet(Language.flagFixed)
					&& DictionaryDownloader.getInstance().getDictionaryState(false, SetKbdActivity.layoutLanguage) == 2), downloadView);
			// downloadView now holds the use-for-input checkbox, which is checked from the
			// language's enabled flag.
			downloadView = controls.findViewById(R.id.use_lang_for_input);

			com.talrino.util.ViewUtils.setVisible(!lang.isFlagSet(Language.flagFixed), downloadView);
			((CheckBox)downloadView).setChecked(lang.isFlagSet(Language.flagEnabled));
			((CheckBox)downloadView).setOnCheckedChangeListener(new UseLangListener());
			break;
		case 8:
		case 16:
		case 32:
		case 64:
		case 512:
			// All font types share FontSettings keyed by prefKey; only type 16 also has its font
			// size refreshed.
			FontSettings flagView = new FontSettings(ctrl.getContext(), prefKey);
			controls = flagView;
			if(type == 16)
				SetKbdActivity.updateFontSize(flagView);
			break;
		case 1024:
		{
			// Set operations: add-new and user-sets buttons, then one text row per user set, all
			// sharing a single listener.
			controls = activity.getLayoutInflater().inflate(R.layout.setting_set_operations, null);
			SetOperationsListener listener = new SetOperationsListener(this);
			TextView add_new = (TextView)controls.findViewById(R.id.addNew);
			KeyboardUtils.getDrawableCache();
			KeyboardSkin.setCompoundDrawable(add_new, KeyboardUtils.getDrawableCache().getTintedDrawable(R.drawable.sym_keyboard_plus, true), 0);

			add_new.setOnClickListener(listener);
			add_new = (TextView)controls.findViewById(R.id.userSets);
			KeyboardUtils.getDrawableCache();
			KeyboardSkin.setCompoundDrawable(add_new, KeyboardUtils.getDrawableCache().getTintedDrawable(R.drawable.sym_keyboard_menu, true), 0);

			add_new.setOnClickListener(listener);
			WordSetStore symbolsGroup = ItemSet.getUserSets();
			for(int i = 0; i < symbolsGroup.size(); ++i)
			{
			add_new = new TextView(activity);
			com.talrino.util.ViewUtils.removeFromParent(add_new);
			set = symbolsGroup.getSet(i);
			add_new.setText(set.getTitles());
			add_new.setMinimumHeight(App.getRes().getDimensionPixelSize(R.dimen.text_button_height));
			add_new.setPadding(App.padding, App.padding, App.padding, App.padding);
			((ViewGroup)controls).addView(add_new);
			// Each set row carries its WordSet as the view tag, which the two buttons don't have.
			add_new.setTag(set);
			add_new.setOnClickListener(listener);
			}
			break;
		}
		case 4096:
		{
			controls = activity.getLayoutInflater().inflate(R.layout.setting_letter_style, null);
			CheckBox checkBox = (CheckBox)controls.findViewById(R.id.one_font_for_small_and_upper);
			checkBox.setChecked(KeyboardResources.getInstance().hasFlag(1));
			checkBox.setOnCheckedChangeListener(new OneFontListener(this));
			KeyboardResources.getInstance();
			EditFlagsMenu mainAlign = (EditFlagsMenu)controls.findViewById(R.id.main_align);
			EditFlagsMenu smallAlign = (EditFlagsMenu)controls.findViewById(R.id.small_align);
			PropertyList gravitySmall = null;
			PropertyList gravityMain = null;
			
			// Swapped options exchange the axes: small symbols align horizontally (right, center,
			// left) and main ones vertically. Otherwise small symbols are vertical and main ones
			// horizontal. Each list pairs a gravity value with its label.
			if(KeyboardResources.options.isSwapped())
			{
				gravitySmall = new PropertyList(0x100, App.getStr(R.string.right), 0x80, App.getStr(R.string.center), 0x40, App.getStr(R.string.left));
				gravityMain = new PropertyList(0, App.getStr(R.string.top), 0x10, App.getStr(R.string.center), 0x20, App.getStr(R.string.bottom));
			}else
			{
				gravitySmall = new PropertyList(0, App.getStr(R.string.top), 0x800, App.getStr(R.string.center), 0x1000, App.getStr(R.string.bottom));
				gravityMain = new PropertyList(0, App.getStr(R.string.center), 0x400, App.getStr(R.string.right), 0x200, App.getStr(R.string.left));
			}
			// One listener and the shared KeyboardResources instance serve both menus.
			AlignChangeListener listener = new AlignChangeListener(this);
			mainAlign.setup(gravityMain, KeyboardResources.getInstance(), App.getStr(R.string.main_symbols_align), new TextBuilder(App.getContext()).appendInt(R.string.main_symbols_align).appendChar(':').appendChar(' ').toString());
			mainAlign.setListener(listener);
			smallAlign.setup(gravitySmall, KeyboardResources.getInstance(), App.getStr(R.string.small_symbols_align), new TextBuilder(App.getContext())
					.appendInt(R.string.small_symbols_align).appendChar(':').appendChar(' ').toString());
			smallAlign.setListener(listener);
			break;
		}
		case 128:
		{
			controls = activity.getLayoutInflater().inflate(R.layout.settings_autocomplete_panel, null);
			TextView text = (TextView)controls.findViewById(R.id.complete_words_show);
			completeWordsView = text;
			// The stored word-count value, 0 when unset, maps through completionOptions to the
			// string id shown on the label.
			value = AppPrefs.getOrOpenPrefs().getInt("pref_autocomplete_words", 0);
			text.setText(((Integer)KeyboardSettings.completionOptions.getOr(value, null)).intValue());
			text.setOnClickListener(new AutocompleteWordsListener(this));
			
			IntEditor editor = (IntEditor)controls.findViewById(R.id.autocomplete_padding);
			editor.setPrefix(TextBuilder.create().appendInt(R.string.set_autocomplete_padding).appendChar(':').appendChar(' ').build());
			// Autocomplete padding moves in steps of 1 to 3 between 0 and 20.
			editor.setSteps(new int[]{1, 2, 3});
			editor.setRange(0, 20);
			editor.setValue(KeyboardUtils.getAcPadding());
			
			AutocompletePaddingListener listener = new AutocompletePaddingListener(this);
			editor.setListener(listener);
			
			// value is reused here for the completion place, which is shown the same way through
			// acPlaceOptions.
			value = AppPrefs.getAcPlace();

			completeTypeView = (TextView)controls.findViewById(R.id.complete_show_type);
			completeTypeView.setText(((Integer)KeyboardSettings.acPlaceOptions.getOr(value, null)).intValue());
			View.OnClickListener clickListener = new AutocompletePlaceListener(this);
			completeTypeView.setOnClickListener(clickListener);
			break;
		}
		case 256:
		{
			// Reuses the key height layout, but here the editor edits table columns (2 to 20, step
			// 1) and the menu is made visible with the table start choices.
			controls = activity.getLayoutInflater().inflate(R.layout.settings_key_height, null);
			sizeEditor = (IntEditor)controls.findViewById(R.id.key_height);
			defaultButton = controls.findViewById(R.id.defaultValue);
			ButtonMenu menu = (ButtonMenu)controls.findViewById(R.id.buttonMenu);
			menu.setPrefix(new TextBuilder(App.getContext()).appendInt(R.string.table_start).appendChar(':').appendChar(' ').toString());
			menu.setVisibility(View.VISIBLE);
			Selection start = TableLayouts.getStartChoices(activity.settingsController.getSetStore(false).getKey());
			menu.setItemList(((Integer)start.index).intValue(), activity.getString(title), (ArrayList)start.items);
			menu.setOnItemSelectedListener(new OperationMenuListener(this));
			sizeEditor.setSteps(new int[]{1});
			sizeEditor.setRange(2, 20);
			sizeEditor.setPrefix(new TextBuilder(App.getContext()).appendInt(R.string.table_columns).appendChar(':').appendChar(' ').toString());
			// The columns preference is read with 2 for the "_symbols" group and 1 for any other.
			sizeEditor.setValue(AppPrefs.getTableColumns("_symbols".equals(activity.symbolGroup) ? 2 : 1));
			sizeEditor.setListener(new TableColumnsListener(this));
			break;
		}
		case 32768:
			controls = activity.getLayoutInflater().inflate(R.layout.setting_kbd_popup, null);
			// Popup flags map to menu indexes. Show is 0 if bit 1 is set, else 1 if bit 16 is set,
			// else 2. Size is 2 for bit 2, 1 for bit 8, else 0, as PopupSettingsListener writes
			// them. Style is 1 when bit 4 is set.
			FlagSet popupSettings = new FlagSet(AppPrefs.getPopupSettings());
			ButtonMenu popupShow = (ButtonMenu)controls.findViewById(R.id.popupShow);
			popupShow.setResourceItems(popupSettings.isSet(1) ? 0 : popupSettings.isSet(16) ? 1 : 2
					, TextBuilder.toText(R.string.show), R.string.preview_show_0, R.string.preview_show_1, R.string.preview_show_2);
			popupShow.setOnItemSelectedListener(new PopupShowListener(this));
			ButtonMenu popupBig = (ButtonMenu)controls.findViewById(R.id.popupBig);
			popupBig.setResourceItems(popupSettings.isSet(2) ? 2 : popupSettings.isSet(8) ? 1 : 0
					, TextBuilder.EMPTY, R.string.big, R.string.medium, R.string.small);
			popupBig.setOnItemSelectedListener(new PopupSettingsListener(this));
			ButtonMenu popupStyle = (ButtonMenu)controls.findViewById(R.id.popupStyle);
			popupStyle.setResourceItems(popupSettings.isSet(4) ? 1 : 0, TextBuilder.EMPTY, R.string.dark, R.string.light);
			popupStyle.setOnItemSelectedListener(new PopupStyleListener(this));
			break;
		default:
			break;
	}
		// Types set in verticalTypes lay their controls out vertically, others horizontally; only
		// MagicLinearLayout rows use the title as a toggle arrow.
		boolean showAll = activity.verticalTypes.isSet(type);
	// MagicLinearLayout rows get the title as their arrow and report orientation changes through
	// SetFlagCallback.
	if(controls instanceof MagicLinearLayout)
	{
	MagicLinearLayout mll = (MagicLinearLayout)controls;
	mll.setOrientation(showAll ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
	mll.setArrowView(titleView);
	mll.setOrientationListener(new SetFlagCallback(this));
	}else
	{
	// Other rows clear any click listener the title still carries from a reused row.
	titleView.setOnClickListener(null);
	}
	container.addView(controls);
	ThemeManager.getInstance().findTitleView(ctrl, null);
}

	/** A list dialog of the labels (string ids) of options, the values of a choice setting. */
	final void showOptions(PropertyList options, ButtonCallback callback)
	{
		// Labels keep the option order, so the index the list reports is the option's index. The
		// dialog title is always the autocomplete panel string.
		String[] labels = new String[options.size()];
		for (int i = 0; i < labels.length; i++)
			labels[i] = App.getStr(((Integer) options.getValueAt(i)).intValue());
		DialogBuilder.showList(activity, App.getStr(R.string.set_autocomplete_panel), callback, labels);
	}

	final void reloadTable()
	{
		// Resets the popup and shows a sample "T" over the keyboard, so popup setting changes are
		// visible at once.
		KeyboardPopup.getInstance().resetView();
		KeyboardPopup.getInstance().showText(activity.keyboardView, "T");
	}

	final int getKbdMode()
	{
		// Maps the current orientation to the Configuration constant that
		// KeyboardSkin.getKeyHeight takes as its mode.
		return KeyboardUtils.isLandscape(activity) ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
	}

	final KeyboardId getCurrentSet()
	{
		return activity.keyboardView.getKeyboardId();
	}

	final void applySet(KeyboardId kbdId)
	{
		// Shows the layout, stores it as the path for its language and the current orientation,
		// and drops the running service's cached layout, if there is a service.
		activity.applyKeyboard(kbdId);
		Language.savePath(kbdId.store.code, KeyboardUtils.isLandscape(activity), kbdId);
		if(ServiceJbKbd.instance != null)
			ServiceJbKbd.instance.cachedLayout = null;
	}

	private void buildTableSettings(View parent)
	{
		ButtonMenu menu = (ButtonMenu) parent.findViewById(R.id.buttonMenu);
		// Lists every keyboard of the layout language to find the one now shown and preselect it.
		ItemList set = Language.allKeyboards(SetKbdActivity.layoutLanguage);
		ArrayList<String> items = new ArrayList<String>();
		int selected = 0;
		String curdesc = ((ExtKeyboard)activity.keyboardView.getKeyboard()).host.descriptor;
		TextFormat curdescFormat = null;
		
		// Only descriptors that isConvDescriptor accepts are parsed into options. For others
		// curdescFormat stays null, which also hides the two checkboxes below.
		if(KeyboardId.isConvDescriptor(curdesc))
			curdescFormat = KeyboardId.parseOptions(curdesc);
		// The walk is backwards and selected indexes set, so items is reversed later to line up
		// with it. Example: three keyboards with a match at i=1 give items [k0,k1,k2] and
		// selected=1. With no match, selected stays 0.
		for(int i = set.size() - 1; i >= 0; --i)
		{
			KeyboardId kbdId = (KeyboardId) set.get(i);

			items.add(kbdId.getDisplayName());
			// Such keyboards match by their options, through matches with the keys "w" and "t";
			// others match by exact descriptor. With several matches the lowest index wins, since
			// the walk ends there.
			if(KeyboardId.isConvDescriptor(kbdId.descriptor))
			{
				if(kbdId.getOptions().matches(curdescFormat, new String[]{ "w", "t" }))
					selected = i;
			}else if(curdesc.equals(kbdId.descriptor))
				selected = i;
		}

		// When the host has a smile table, smileys take priority over symbols
		// for the checkbox.
		activity.hasSmileTable = ((ExtKeyboard)activity.keyboardView.getKeyboard()).host.hasTable("smile");
		boolean useTable;

		// A table checkbox is offered only when the host has a smile or a symbol table.
		if(! activity.hasSmileTable && ! ((ExtKeyboard)activity.keyboardView.getKeyboard()).host.hasTable("symbol"))
		{
			useTable = false;
		}else
		{
			useTable = true;
		}
        CheckBox useTab = (CheckBox)parent.findViewById(R.id.useTable);

        if(useTable)
        {
        	// The stored flag depends on table kind and orientation, so smiles and symbols, in
        	// portrait and in landscape, each keep their own setting.
        	boolean checked = AppPrefs.isPrefFlagSet(AppPrefs.flagsFor(activity.hasSmileTable, landscape));
        	useTab.setChecked(checked);
        	useTab.setOnCheckedChangeListener(new UseTableListener(this));
        	useTab.setText(activity.hasSmileTable ? R.string.set_key_smileys : R.string.set_key_symbols);
        	applyTable(checked, activity.hasSmileTable);
        }else
        {
			// Without a table, the editor is closed and the keyboard's table cleared.
			applyTable(false, activity.hasSmileTable);
			activity.keyboardView.clearTable();
        }
        com.talrino.util.ViewUtils.setVisible(useTable, useTab);
		Collections.reverse(items);
		menu.setItemList(selected, App.getStr(title), items);
		menu.setOnItemSelectedListener(new LayoutSelectListener(this));

        CheckBox bsTop = (CheckBox)parent.findViewById(R.id.kbd_conv_bs_top);
        CheckBox digitsRow = (CheckBox)parent.findViewById(R.id.kbd_conv_digits_row);

        ViewUtils.setVisibleAll(curdescFormat != null, new View[]{bsTop, digitsRow});
        
    	if(curdescFormat != null)
    	{
            bsTop.setChecked(curdescFormat.backspaceOnTop);
            bsTop.setOnCheckedChangeListener(new BsTopListener(this));
            
            // Any non-zero digitsRow value counts as the digits row being on.
            digitsRow.setChecked(curdescFormat.digitsRow != 0);
            digitsRow.setOnCheckedChangeListener(new DigitsRowListener(this));
    	}
	}

	final void applyTable(boolean enable, boolean isSmiles)
	{
		// switchMode gets 1 for smiles and 2 for symbols; disabling closes the editor instead.
		if(enable)
			activity.settingsController.switchMode(isSmiles ? 1 : 2);
		else activity.settingsController.closeEditor();
	}

	private void buildSkinSettings(View parent)
	{
		// The theme list is built once and kept on the activity for later rows.
		if(activity.themes == null)
			activity.themes = ThemeItem.listAll();
		DefaultSkinListener listener = new DefaultSkinListener(this);

		ButtonMenu menu = (ButtonMenu) parent.findViewById(R.id.buttonMenu);
		parent.findViewById(R.id.defaultValue).setOnClickListener(listener);
		ArrayList<String> array = new ArrayList<String>();
		int i = 0;
		int sel = -1;
		// Theme "4" is the fallback selection, taken only once; the current skin overrides it
		// wherever it appears. For example, themes [a, "4", cur] give sel 1, then 2. If neither is
		// found, sel stays -1.
		for(ThemeItem item : activity.themes)
		{
			if(sel < 0 && "4".equals(item.name))
				sel = i;
			if(item.name.equals(KeyboardSkin.getSkin().name))
				sel = i;
			array.add(item.displayName());
            ++ i;
		}
		
		menu.setItemList(sel, App.getStr(title), array);
		menu.setOnItemSelectedListener(new SkinSelectListener(this));
    }

	final void applySkin(ThemeItem skin)
	{
		// Saves the skin and clears cached shapes before the keyboard reloads. Setting the adapter
		// again rebuilds every row with the new look.
		AppPrefs.setStringPref("kbd_skin_path", skin.name);
		CachedShape.clearCache();
		activity.keyboardView.reloadSkin();
		activity.settingsController.reopenEditor();
		activity.updateCandidates();
		activity.listView.setAdapter(activity.adapter);
	}
}
