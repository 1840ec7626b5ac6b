/*
 * Holds constant option tables that implementing classes such as KeyboardUtils read as their own
 * fields. commandKeys pairs a label resource with a key code for the gesture command choices. The
 * two PropertyLists pair a stored number with a label resource.
 */
package com.talrino.JbakKeyboare;

import com.talrino.util.PropertyList;

/**
 * Option tables shared by the settings screens: the gesture commands (label resource, key code)
 * and the label resource of each autocomplete mode and candidate bar place.
 */
public interface KeyboardSettings {
	/**
	 * KeyboardUtils reads the first 19 entries by index, and getDefaultValue takes entry 9, whose
	 * code is -3. Inserting or reordering entries therefore changes what stored codes and defaults
	 * resolve to.
	 */
	IntPair[] commandKeys = new IntPair[] {
			new IntPair(R.string.word_none, 0),
			new IntPair(R.string.delete, -5),
			new IntPair(R.string.set_key_symbols, -2),
			new IntPair(R.string.set_key_smileys, -24),
			new IntPair(R.string.lang_edittext, -25),
			new IntPair(R.string.langs, -21),
			new IntPair(R.string.mm_settings, -503),
			new IntPair(R.string.voice_input, -501),
			new IntPair(R.string.mm_multiclipboard, -504),
			new IntPair(R.string.mm_close, -3),
			new IntPair(R.string.mm_templates, -502),
			new IntPair(R.string.gesture_input, -522),
			new IntPair(R.string.set_key_keyboard, -508),
			new IntPair(android.R.string.copy, -320),
			new IntPair(android.R.string.paste, -321),
			new IntPair(android.R.string.cut, -322),
			new IntPair(android.R.string.selectAll, -323),
			new IntPair(R.string.voice_input_google, -510),
			new IntPair(R.string.download_dictionary, -10006) };
	PropertyList completionOptions = new PropertyList(0, R.string.ac_words_full, 1, R.string.ac_words_ending,
			2, R.string.ac_words_small_prefix);
	/**
	 * The keys 1, 2 and 4 are single bits, while completionOptions uses the sequence 0 to 2.
	 */
	PropertyList acPlaceOptions = new PropertyList(1, R.string.ac_place_top, 2, R.string.ac_place_window,
			4, R.string.ac_place_bottom);
}
