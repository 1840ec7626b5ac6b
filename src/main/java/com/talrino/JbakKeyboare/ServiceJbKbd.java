/*
 * Runs the keyboard as an Android InputMethodService and publishes itself in the static instance
 * used by KeyboardUtils and the popups. onCreate sets up the input handler and shared state.
 * onCreateInputView builds the keyboard view and the candidate bar. onStartInputView picks the
 * numeric layout or the cached letter layout for each field and refreshes the candidates.
 * refreshCandidates, the spell-check callback, pickSuggestion and processGesture share the
 * candidates list and gestureWord. onSettingsPaused drops the cached layout so that new settings
 * apply on the next input.
 */
package com.talrino.JbakKeyboare;

import android.inputmethodservice.InputMethodService;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talrino.dict.ExtendedSuggestion;
import com.talrino.dict.Suggestion;
import com.talrino.dict.SuggestionEngine;
import com.talrino.dict.SuggestionList;
import com.talrino.dict.UserDictionaryStore;
import com.talrino.gestureInput.GestureTracker;
import com.talrino.keyboard.KeyInfo;
import com.talrino.store.Statistics;
import com.talrino.util.HandlerRegistry;

/**
 * The input method. Keys reach it as onKeyAction: text and characters are committed, backspace
 * and enter go to the editor, other negative codes to KeyboardUtils.handleKeyCode, which calls
 * back handleKey and handleExtKey.
 */
public class ServiceJbKbd extends InputMethodService implements KeyActionListener {
	/**
	 * Set in onCreate and cleared in onDestroy. closeKeyboard and isActive check it for null,
	 * while sendSuggestion and applySuggestion expect it to be set.
	 */
	public static ServiceJbKbd instance;
	/**
	 * Created in onCreate around this service. Every commit, backspace, Enter key and cursor key
	 * goes through it.
	 */
	public InputConnectionHandler inputHandler;
	/** The input the copy menus take their entries from. */
	public InputConnectionHandler clipboardSource;
	/** Types the symbols picked in the symbol popups. */
	public ServiceJbKbd popupHandler;
	public MainDrawer keyboardPanel;
	/** The current language's letters; null makes the next input build it again. */
	public KeyboardLayout cachedLayout;
	/**
	 * Built in onCreate. onDestroy unregisters its screenReceiver, so onCreate must have run
	 * before onDestroy.
	 */
	private ClipboardWatcher clipboardWatcher;
	/**
	 * Null until onCreateInputView runs. attachMenu, detachMenu and processGesture use it without
	 * a check and expect it to be built.
	 */
	private JbKbdView kbdView;
	private JbCandView candView;
	/**
	 * The language last reported by postLanguage. It starts null, so the first key action always
	 * posts.
	 */
	private Language statLanguage;
	/**
	 * Replaced by refreshCandidates and processGesture, and extended by addSuggestion and the
	 * spell-check callback. Each of them pushes the list to candView.
	 */
	private SuggestionList candidates = new SuggestionList();
	private final SuggestionEngine engine = new SuggestionEngine();
	/** The word a gesture typed last; its other words stay in the bar while it is at the cursor. */
	private String gestureWord;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		inputHandler = new InputConnectionProvider(this);
		// The copy menus read from the same handler that types, until something else is assigned
		// to clipboardSource.
		clipboardSource = inputHandler;
		popupHandler = this;
		clipboardWatcher = new ClipboardWatcher(this);
		KbdModeChecker.bind();
		KeyboardUtils.migratePreferences(this);
		KeyboardSkin.loadSkin();
		Language.all();
	}

	@Override
	public View onCreateInputView() {
		FrameLayout root = new FrameLayout(this);
		LinearLayout column = new LinearLayout(this);
		column.setOrientation(LinearLayout.VERTICAL);
		root.addView(column, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		kbdView = new JbKbdView(this, null);
		kbdView.setId(R.id.keyboard);
		column.addView(kbdView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// The letter layout is built once here and cached, and onStartInputView reuses it while
		// its host is still the current keyboard.
		cachedLayout = KeyboardUtils.createKeyboard(this, Language.currentKeyboard());
		kbdView.setKeyboard(cachedLayout);
		kbdView.applyGestureSettings();
		candView = new JbCandView(this);
		candView.attachTo(kbdView, AppPrefs.getAcPlace());
		return root;
	}

	@Override
	public void onStartInput(EditorInfo attribute, boolean restarting) {
		super.onStartInput(attribute, restarting);
		// The system calls this for every editor the service binds to, even while the input view
		// is hidden, so the handler always knows the current field.
		inputHandler.startInput(attribute);
	}

	@Override
	public void onStartInputView(EditorInfo info, boolean restarting) {
		super.onStartInputView(info, restarting);
		// This method can run before onCreateInputView has built the view, and in that case
		// nothing is set up.
		if (kbdView == null)
			return;
		// Publishes this view for KeyboardUtils, whose layout switches and handleKeyCode act on
		// JbKbdView.instance.
		JbKbdView.instance = kbdView;
		// Number, phone and date/time fields get the "num" layout. For example, a phone field's
		// inputType masked with TYPE_MASK_CLASS gives TYPE_CLASS_PHONE.
		int cls = info.inputType & InputType.TYPE_MASK_CLASS;
		if (cls == InputType.TYPE_CLASS_NUMBER || cls == InputType.TYPE_CLASS_PHONE || cls == InputType.TYPE_CLASS_DATETIME)
			KeyboardUtils.reloadNumKeyboard();
		else {
			// The layout is rebuilt when onSettingsPaused dropped the cache, or when the host is
			// no longer the same KeyboardId object as the current keyboard.
			if (cachedLayout == null || cachedLayout.host != Language.currentKeyboard())
				cachedLayout = KeyboardUtils.createKeyboard(this, Language.currentKeyboard());
			kbdView.setKeyboard(cachedLayout);
		}
		// Every field starts unshifted.
		kbdView.setShifted(false);
		refreshCandidates(true);
	}

	@Override
	public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {
		super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
		// Only the new selection bounds go on to the handler.
		inputHandler.onSelectionUpdate(newSelStart, newSelEnd);
	}

	@Override
	public void onDisplayCompletions(CompletionInfo[] completions) {
		// A null array leaves the candidate bar as it was.
		if (candView == null || completions == null)
			return;
		ObjectList list = new ObjectList();
		for (CompletionInfo ci : completions)
			list.addNonNull(KeyItem.fromCompletion(ci));
		candView.setCandidateList(list);
	}

	@Override
	public void onFinishInputView(boolean finishingInput) {
		// Closes any open popup menu before the input view goes away.
		if (KbdPopupMenu.activeMenu != null)
			KbdPopupMenu.activeMenu.closeAll();
		KeyboardPopup.getInstance().showDelayed(0);
		super.onFinishInputView(finishingInput);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(clipboardWatcher.screenReceiver);
		// The shared view is cleared only while it is still this service's view, so a view
		// published by someone else stays in place.
		if (JbKbdView.instance == kbdView)
			JbKbdView.instance = null;
		instance = null;
		super.onDestroy();
	}

	/** A key, a key's text (code 0) or a code sent without a key. */
	@Override
	public void onKeyAction(KeyInfo key, int code, CharSequence text) {
		postLanguage();
		Statistics.getInstance().addCode(code);
		// Text takes precedence. A key with text commits it, and its code only reaches the
		// statistics.
		if (text != null) {
			inputHandler.commitCharSequence(text);
			return;
		}
		// -5 and 10 are handled here, so -5 never reaches handleKeyCode. Code 0 without text does
		// nothing. A positive code such as 97 goes to handleKey, which types "a".
		if (code == -5)
			inputHandler.handleBackspace();
		else if (code == 10)
			sendEnter();
		else if (code < 0) {
			KeyboardUtils.handleKeyCode(code);
			// The second call reports a language change that the negative code itself made, within
			// the same key action.
			postLanguage();
		} else if (code > 0)
			handleKey(code);
	}

	/** A change of language goes to the statistics as message 16777217. */
	private void postLanguage() {
		// Compared by identity, so only a different Language object posts the message.
		if (statLanguage != Language.current()) {
			statLanguage = Language.current();
			HandlerRegistry.post(16777217, 0);
		}
	}

	/** Feedback and the key preview balloon while a key is down. */
	@Override
	public void onKeyStateChanged(boolean down, KeyInfo key) {
		if (!down)
			KeyboardPopup.getInstance().showDelayed(100);
		else if (kbdView != null) {
			kbdView.feedback.perform(1);
			if (key.label != null)
				KeyboardPopup.getInstance().showForKey(kbdView, key, false);
		}
	}

	/** The editor's action, or a new line where the field has none. */
	private void sendEnter() {
		EditorInfo info = getCurrentInputEditorInfo();
		// Without an editor the action is 0, which lies outside the range tested below, so Enter
		// is sent as a key event.
		int action = info == null ? 0 : InputConnectionHandler.getActionId(info);
		InputConnection ic = getCurrentInputConnection();
		// IME_ACTION_GO through IME_ACTION_PREVIOUS are the EditorInfo action ids 2 to 7: go,
		// search, send, next, done and previous. NONE and UNSPECIFIED take the key path.
		if (ic != null && action >= EditorInfo.IME_ACTION_GO && action <= EditorInfo.IME_ACTION_PREVIOUS)
			ic.performEditorAction(action);
		else {
			// A field that takes new lines gets one, so the buffer takes it too.
			if (info != null && (info.inputType & EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE) != 0)
				inputHandler.textBuffer.insertText("\n");
			inputHandler.sendKeyCodes(KeyEvent.KEYCODE_ENTER);
		}
	}

	/**
	 * Codes KeyboardUtils.handleKeyCode leaves to the service: -1 shift (once, locked, off; on the
	 * symbol tables it switches between them), -3 hides the keyboard, a character is typed.
	 */
	final void handleKey(int code) {
		// The shift branch expects JbKbdView.instance to be set, while the typing branch also
		// works when it is null.
		JbKbdView view = JbKbdView.instance;
		if (code == -1) {
			// Without a "symbol" table, shift cycles from off to shifted, then to locked through
			// flag 1 of keyFlags, then back to off.
			ExtKeyboard kbd = (ExtKeyboard) view.getKeyboard();
			// From the "symbol" store this passes true and loads "symbol2". From any other store
			// it passes false and loads "symbol".
			if (kbd.host.hasTable("symbol"))
				KeyboardUtils.setSymbolKeyboard("symbol".equals(kbd.host.store.code));
			else if (kbd.isShiftLocked()) {
				kbd.keyFlags.setFlag(1, false);
				view.setShifted(false);
			} else if (view.isShifted()) {
				kbd.keyFlags.setFlag(1, true);
				view.invalidateAllKeys();
			} else
				view.setShifted(true);
			// Runs after every branch, so the shift key always shows the new state.
			showShift(view);
		} else if (code == -3)
			closeKeyboard();
		else if (code > 0) {
			// The code is cast to one UTF-16 char, so codes above 0xFFFF lose their high bits.
			String s = String.valueOf((char) code);
			if (view != null && view.isShifted()) {
				// Shift applies to a single character unless it is locked. For example, shifted
				// 'a' types "A" and turns shift off for the next key.
				s = s.toUpperCase();
				if (!((ExtKeyboard) view.getKeyboard()).isShiftLocked()) {
					view.setShifted(false);
					showShift(view);
				}
			}
			inputHandler.commitCharSequence(s);
		}
	}

	/** The shift key shows on while shifted, highlighted while locked. */
	private static void showShift(JbKbdView view) {
		KeyInfo shift = view.findKey(-1);
		if (shift != null) {
			shift.on = view.isShifted();
			shift.state.highlighted = ((ExtKeyboard) view.getKeyboard()).isShiftLocked();
			view.invalidateAllKeys();
		}
	}

	/** While shifted, the cursor keys extend the selection. */
	final void handleExtKey(int code) {
		// The flag is recomputed on every call, so after shift is released the next cursor key
		// stops extending the selection.
		inputHandler.flags.setFlag(InputConnectionHandler.cursorFlag, kbdView != null && kbdView.isShifted());
		inputHandler.onKeyCode(code);
	}

	public final void processKey(int code) {
		// Takes the same path as a pressed key, with no KeyInfo and no text.
		onKeyAction(null, code, null);
	}

	public final boolean handleKeyCode(int code) {
		return KeyboardUtils.handleKeyCode(code);
	}

	public final void sendChar(char c) {
		inputHandler.commitCharSequence(String.valueOf(c));
	}

	public final void sendText(String text) {
		inputHandler.commitCharSequence(text);
	}

	/** Pastes a clip in place of the selection. */
	public final void pasteText(String text) {
		inputHandler.commitCharSequence(text);
	}

	/** Types the label of a symbol cell, whose tag is its KeyItem. */
	public final void onSymbolClick(View cell) {
		KeyItem item = (KeyItem) cell.getTag();
		if (item != null && item.label != null)
			sendText(item.label);
	}

	public final void commitWithCursor(CharSequence text, int newCursorPosition) {
		inputHandler.commitWithCursor(text, newCursorPosition);
	}

	/** 1 while shifted, 2 with caps lock, else 0. */
	public final int getMode() {
		// Reports 0 before the view or its keyboard exists.
		return kbdView == null || kbdView.getKeyboard() == null ? 0 : kbdView.getLabelMode();
	}

	/**
	 * Shows the dictionaries' words for the word before the cursor, and the typed word among them;
	 * in a password field the saved passwords.
	 */
	public final void refreshCandidates(boolean force) {
		if (candView == null)
			return;
		EditorInfo info = getCurrentInputEditorInfo();
		int variation = info == null ? 0 : info.inputType & InputType.TYPE_MASK_VARIATION;
		// Password fields never reach the dictionary lookup or the spell check.
		if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) {
			candView.showPasswordCandidates(inputHandler.getBufferText(), 3);
			return;
		}
		final String word = typedWord();
		// While the word at the cursor is still the one the last gesture typed, processGesture's
		// remaining words are shown again instead of a new lookup.
		if (word.equals(gestureWord)) {
			candView.setCandidates(candidates, 0);
			return;
		}
		// Once the cursor leaves the gesture word it is forgotten, so returning to it later
		// triggers a normal lookup.
		gestureWord = null;
		// An empty word gives an empty list, which clears the bar.
		candidates = TextUtils.isEmpty(word) ? new SuggestionList() : engine.lookup(this, Language.current().code, 2, word);
		// The typed word joins the list only when the dictionaries found other words and the typed
		// word is not already among them.
		if (!candidates.isEmpty() && candidates.find(word) == null)
			candidates.add(new Suggestion(word, 0, 1000));
		// The bar is updated now. The spell check below answers later through a callback that
		// skips results for a word no longer at the cursor.
		candView.setCandidates(candidates, 0);
		if (!TextUtils.isEmpty(word))
			engine.spellCheck(word, new ResultCallback() {
				/** Adds the spell checker's new words to the bar while word is still typed */
				@Override
				public int onResult(Object result) {
					SuggestionList words = (SuggestionList) value;
					// Returns 0 for a stale or empty result. Otherwise it returns the number of
					// words the checker gave, including any that were already in the list.
					if (words == null || words.isEmpty() || candView == null || !word.equals(typedWord()))
						return 0;
					for (Object s : words)
						if (candidates.find(((Suggestion) s).word) == null)
							candidates.add(s);
					candView.setCandidates(candidates, 0);
					return words.size();
				}
			});
	}

	/** The word before the cursor */
	private String typedWord() {
		InputBuffer buffer = inputHandler.textBuffer;
		int end = buffer.getCursorEdge(false);
		return buffer.buffer.substring(end - buffer.getSegmentOffset(true), end);
	}

	/** Puts the suggestion at index into the candidate bar. */
	public final void addSuggestion(Suggestion s, int index) {
		// Changes the shared list in place, so a later refresh that keeps the gesture list still
		// shows the added suggestion.
		candidates.add(index, s);
		if (candView != null)
			candView.setCandidates(candidates, 0);
	}

	/**
	 * Mode 3 puts a saved password in place of the typed text it was found by, any other mode puts
	 * the word and a space in place of the current one and learns it.
	 */
	public final void pickSuggestion(Suggestion s, int mode) {
		if (mode == 3)
			inputHandler.replaceCurrentWord(s.word);
		else {
			inputHandler.commitWord(s.word + " ");
			// Learning is per language code, and the mode 3 password replacement is never learned.
			engine.learn(this, Language.current().code, s);
		}
	}

	/** The word and a space in place of the current word. */
	public static void sendSuggestion(Suggestion s) {
		// Unlike pickSuggestion, nothing is learned here.
		instance.inputHandler.commitWord(s.word + " ");
	}

	/** Stores the word in the user dictionary with its chosen userPriority as frequency. */
	public static void applySuggestion(Suggestion s) {
		UserDictionaryStore store = new UserDictionaryStore(instance);
		// If the database cannot be opened or the locale cannot be set, nothing is stored and s is
		// left unchanged.
		if (store.open(instance.getDatabasePath(UserDictionaryStore.databaseName).getPath()) && store.setLocale(Language.current().code)) {
			// frequency is overwritten on the caller's own Suggestion object.
			s.frequency = s.userPriority;
			store.addWord(s);
		}
	}

	/** Saves the password under label, or deletes it when label is null. */
	public final void updateClip(ExtendedSuggestion es, Object label) {
		// getEditorInstance returns Database.instance when it is set, and otherwise builds a new
		// Database for this one call.
		KeyboardUtils.getEditorInstance().updatePassword(es, label);
		refreshCandidates(true);
	}

	/** Types the best word the gesture spelled, after a space, and offers the others in the bar. */
	public final void processGesture(GestureTracker tracker) {
		// The shared candidates are replaced. An empty lookup returns with the bar and the text as
		// they were.
		candidates = engine.lookup(this, Language.current().code, 4, tracker);
		if (candidates.isEmpty())
			return;
		// The best match is taken out of the list and kept in gestureWord, so refreshCandidates
		// shows the rest while that word is at the cursor.
		String word = gestureWord = ((Suggestion) candidates.remove(0)).word;
		// A space goes first only when isLetterNearCursor(true) reports a letter. In that case the
		// word "world" is committed as " world".
		inputHandler.commitCharSequence(inputHandler.textBuffer.isLetterNearCursor(true) ? " " + word : word);
		candView.setCandidates(candidates, 0);
		kbdView.getIndicators().getView().commitText(word);
	}

	/** The toggles and edit commands shown under the main menu. */
	public final ObjectList getItems() {
		return new ObjectList(KeyItem.createKey(-520), KeyItem.createKey(-323), KeyItem.createKey(-322),
				KeyItem.createKey(-320), KeyItem.createKey(-321));
	}

	/** The options menu: its entries' codes go to KeyActionHandler, the toggles of getItems below. */
	public static void showMenu() {
		KbdPopupMenu menu = new KbdPopupMenu(null, KbdPopupMenu.flagHasList);
		menu.buildMenu(App.getStr(R.string.app_name), null, null);
		for (int code : new int[] { -503, -508, -502, -504, -501, 21, -10, -11 })
			menu.addItem(KeyItem.forCode(code));
		menu.setCallback(new KeyActionHandler());
	}

	public static boolean isActive() {
		// False both when no service is running and when its input view is hidden.
		return instance != null && instance.isInputViewShown();
	}

	public static void closeKeyboard() {
		// Does nothing without a running service. With flags 0, hiding is not limited to windows
		// that were shown implicitly.
		if (instance != null)
			instance.requestHideSelf(0);
	}

	/** Shows the menu in place of the keys. */
	public final void attachMenu(View menu, KbdPopupMenu owner) {
		kbdView.attachMenu(menu, owner);
	}

	/** Removes the menu shown in place of the keys. */
	public final void detachMenu(boolean attached) {
		kbdView.clearTable();
	}

	/** The settings screen was left: take the changed settings. */
	public final void onSettingsPaused() {
		// Dropping the cache makes the next onStartInputView rebuild the letter layout with the
		// new settings.
		cachedLayout = null;
		if (kbdView != null) {
			// The view's repeat, feedback, correction, gesture and skin settings are reloaded only
			// when the view exists, but the cache above is cleared in every case.
			kbdView.repeatHandler.loadPrefs();
			kbdView.feedback.loadPrefs();
			kbdView.loadCorrection();
			kbdView.applyGestureSettings();
			kbdView.reloadSkin();
		}
	}
}
