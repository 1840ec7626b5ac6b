/*
 * Describes one entry shown in the keyboard's menus and candidate lists: a numeric code, an icon
 * resource, a label, an optional payload and screen bounds, plus flags inherited from FlagSet.
 * createKey maps a fixed set of command codes to icon and label resources and returns null for any
 * other code; forCode also copies the code into lastValue. fromCompletion and fromClipItem wrap
 * editor completions and clip suggestions and keep the source object as payload, which
 * getPayloadAs can read back later.
 */
package com.talrino.JbakKeyboare;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.inputmethod.CompletionInfo;
import com.talrino.dict.Suggestion;
import com.talrino.util.FlagSet;
import com.talrino.util.Wrapper;

final public class KeyItem extends FlagSet {
	/**
	 * Flag bit obtained from reset() and used to mark toggle entries as on.
	 */
	static public final int flagChecked = reset();
	
	/**
	 * The code must be one that createKey handles; for any other code createKey returns null and
	 * reading item.code fails.
	 */
	static public KeyItem forCode(int code) {
		KeyItem item = KeyItem.createKey(code);
		item.lastValue = item.code;
		return item;
	}
	
	static public KeyItem createKey(int code) {
		// label holds a string resource id and name a ready string; the final constructor call
		// uses name when a case set it and otherwise looks up label, so code -5 ends up with the
		// text App.getStr(R.string.delete).
		int label = 0, icon = 0;
		String name = null;
		switch (code) {
		case 14:
			label = R.string.user_set_create;
			icon = R.drawable.sym_keyboard_plus;
			break;
		
        // This case and code 8 return directly instead of going through the shared constructor
        // call at the end.
        case -503: // Settings
			return new KeyItem(code, R.drawable.sym_keyboard_settings, R.string.mm_settings); 

        case 6:
        	label = R.string.tpl_new_template; 
        	icon = R.drawable.sym_keyboard_plus; 
        	break;

        case 7:
        	label = R.string.tpl_new_folder; 
        	icon = R.drawable.sym_keyboard_copy; 
        	break;
        
        case -502:
        	icon = R.drawable.sym_keyboard_paste; 
        	name = App.getStr(R.string.mm_templates);
        	break;

        case -504:
        	name = App.getStr(R.string.mm_multiclipboard);
        	icon = R.drawable.sym_keyboard_copy;
        	break;
        
        case -508:
        	icon = R.drawable.sym_keyboard_menu;
        	name = App.getStr(R.string.set_key_keyboard);
        	break;
        	
        // Both gesture codes produce the same toggle: with gesture input enabled the entry gets
        // code -521, a checked box icon and flagChecked set; with it disabled it gets code -520,
        // an unchecked icon and flagChecked cleared. The requested code only selects this case.
        case -521:
        case -520:
        	boolean toOn = JbKbdView.isGestureInputEnabled();
        	final KeyItem key = new KeyItem(
        		toOn ? -521 : -520,
        		// actually reduces to the alternatively set icon, depending on the current state.
        		toOn? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background,
        		R.string.gesture_input
        	);
        	// The flagChecked flag mirrors the same on/off state.
        	key.setFlag(KeyItem.flagChecked, toOn);
        	// Bit 0x10000 is set only in this case of the method.
        	key.setFlag(0x10000, true);
        	return key;

        case -509: 
        	icon = R.drawable.sym_keyboard_voice_input;
        	name = App.getStr(R.string.voice_input);
        	break;
        case -522:
        	icon = R.drawable.sym_keyboard_gesture_input;
        	label = R.string.gesture_input;
        	break;	

        case -501:
        	icon = R.drawable.sym_keyboard_voice_input;
        	label = R.string.voice_input;
        	break;
        
        case -323:
        	icon = android.R.drawable.ic_menu_report_image;
        	label = android.R.string.selectAll;
        	break;	
        case -322:
        	icon = R.drawable.sym_keyboard_cut;
        	label = android.R.string.cut;
        	break;	
        case -321:
        	icon = R.drawable.sym_keyboard_paste;
        	label = android.R.string.paste;
        	break;	
        case -320:
        	icon = R.drawable.sym_keyboard_copy;
        	label = android.R.string.copy;
        	break;	
        // -324 shows the same copy label as -320, but with a different icon.
        case -324:
        	icon = android.R.drawable.ic_menu_manage;
        	label = android.R.string.copy;
        	break;	
        case -510:
        	icon = android.R.drawable.ic_input_get;
        	name = App.getStr(R.string.voice_input_google);
        	break;	
        	
		case -5:
			icon = R.drawable.sym_keyboard_delete;
			label = R.string.delete;
			break;
		case 9:
			icon = android.R.drawable.ic_menu_close_clear_cancel;
			name = App.getStr(R.string.mm_close);
			break;
			
		case -28:
			icon = R.drawable.sym_keyboard_smiley;
			name = App.getStr(R.string.set_key_smileys);
			break;
		case -27:
			icon = R.drawable.sym_keyboard_plus;
			name = App.getStr(R.string.set_key_symbols);
			break;
		case -25:
			icon = R.drawable.sym_keyboard_edit;
			name = App.getStr(R.string.lang_edittext);
			break;
		case -29:
			icon = R.drawable.sym_keyboard_plus;
			name = App.getStr(R.string.lang_symbol);
			break;
		case -30:
			icon = R.drawable.sym_keyboard_smiley;
			name = App.getStr(R.string.lang_smiles);
			break;
		
		case 1:
			icon = R.drawable.sym_keyboard_show_password;
			name = App.getStr(R.string.show_password);
			break;
		case 5:
			icon = R.drawable.sym_keyboard_clear;
			name = App.getStr(R.string.clear);
			break;
		case 8:
			// Code 8 takes its text from JbCandView.itemLabel and has no icon.
			return new KeyItem(code, 0, JbCandView.itemLabel);
		case -10006:
			icon = R.drawable.sym_keyboard_search;
			name = App.getStr(R.string.download_dictionary);
			break;
		case 21:
			icon = R.drawable.sym_keyboard_edit;
			label = R.string.spell_check;
			break;
		case -11:
			icon = android.R.drawable.ic_menu_close_clear_cancel;
			label = R.string.mm_close;
			break;
		case -10:
			icon = R.drawable.sym_keyboard_return;
			label = R.string.editor_action;
			break;
		// Unknown codes give null, so callers must check the result.
		default:
			return null;
		}
		return new KeyItem(code, icon, name == null ? App.getStr(label) : name);
	}
	
	public KeyItem() {
		
	}
	
	/**
	 * Main constructor; lastValue keeps its default of -1 here.
	 */
	public KeyItem(int keyCode, int iconRes, String text, Object data) {
		code = keyCode; iconId = iconRes; label = text; payload = data;
	}
	
	/**
	 * Text-only entries keep code 0 and iconId 0, so getIcon returns null for them.
	 */
	public KeyItem(String text) {
		setValues(text, -1, null);
	}

	public KeyItem(String text, long value) {
		setValues(text, value, null);
	}

	public KeyItem(String text, long value, Object data) {
		setValues(text, value, data);
	}

	private KeyItem(int keyCode, int iconRes, int textRes) {
		this(keyCode, iconRes, App.getStr(textRes));
	}
	
	public KeyItem(int keyCode, int iconRes, String text) {
		this(keyCode, iconRes, text, null);
	}
	
	/**
	 * Shared by the text constructors; it leaves code and iconId at their defaults and returns
	 * this.
	 */
	private KeyItem setValues(String text, long value, Object data) {
		label = text;
		lastValue = value;
		payload = data;
		return this;
	}

	/**
	 * Defaults to -1 when no value is given; forCode stores the key code here.
	 */
	public long lastValue = -1;
	public int iconId = 0;
	public Object payload;
	public Rect bounds;
	public String label;
	public int code = 0;

	public Object getPayloadAs(Class<?> cls) {
		return Wrapper.convertTo(payload, cls);
	}
	
	/**
	 * Returns null when ci is null or has neither label nor text; otherwise it builds code 21 with
	 * no icon, preferring the label over the text, and keeps ci as payload. For example, a
	 * completion with text but no label gets that text as its label.
	 */
	public static KeyItem fromCompletion(CompletionInfo ci) {
		return ci == null || (ci.getLabel() == null && ci.getText() == null) ?
			null : new KeyItem(21, 0, 
				ci.getLabel() == null ? ci.getText().toString() : ci.getLabel().toString(), ci);
	}

	public Bitmap getIcon() {
		// An iconId of 0 or less means no icon and returns null without touching the drawable
		// cache.
		return iconId > 0 ? KeyboardUtils.getDrawableCache().getBitmap(iconId) : null;
	}
	
	public static KeyItem fromClipItem(Suggestion clipItem) {
		// Type 1 maps to code 19 with an edit icon, type 1000 to code 20 with a plus icon, and
		// every other type to code 12 without icon; in each case the word becomes the label and
		// the suggestion the payload.
		switch(clipItem.type) {
		case 1:
			return new KeyItem(19,
					R.drawable.sym_keyboard_edit, clipItem.word, clipItem);
		case 1000:
			return new KeyItem(20,
					R.drawable.sym_keyboard_plus, clipItem.word, clipItem);
		default:
			return new KeyItem(12, 0, clipItem.word, clipItem);
		}
	}
}
