/*
 * Shows and draws the keyboard's keys and routes their touches. onTouchEvent shifts each touch by
 * the stored vertical correction before KeyboardView's own handling, which reaches keyHandler
 * through the listener set in the constructor. Swipes go to GestureHandler, or to a gesture
 * overlay added to the grandparent FrameLayout when joined letters are on. The current language
 * and orientation decide which ExtKeyboard setKeyboard receives and how tall keys are, and onDraw
 * paints every key itself from the skin and the letter style flags. Menus and candidate bars are
 * inserted beside the view in its parent ViewGroup, and attaching a menu hides the keys until
 * hideMenu brings them back.
 */
package com.talrino.JbakKeyboare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talrino.cache.StyledShape;
import com.talrino.gestureInput.GestureRenderer;
import com.talrino.gestureInput.GinGestureView;
import com.talrino.keyboard.KeyInfo;
import com.talrino.keyboard.KeyboardResources;
import com.talrino.keys.KeyLabels;
import com.talrino.text.KeyboardState;
import com.talrino.util.FlagSet;
import com.talrino.util.MessageListener;
import com.talrino.util.ViewUtils;
import com.talrino.util.WeakValue;

/**
 * The keyboard view. Taps reach keyHandler through KeyboardViewListener, held keys repeat through
 * KeyRepeatHandler, flings become swipes through GestureHandler. Menus and the candidate bar are
 * put into the view's parent, beside or in place of the keys.
 */
public class JbKbdView extends KeyboardView implements MessageListener {
	/**
	 * Set by each constructor call, so it refers to the latest view; getKeyboardType answers 0
	 * while it is null.
	 */
	public static JbKbdView instance;
	/** Height of a key in pixels, from the key height settings. */
	public static int keyHeight;
	/**
	 * Width of the first key of the last keyboard set; it is left unchanged when a keyboard has no
	 * keys.
	 */
	public static int keyWidth;
	/**
	 * Display height in pixels, taken once at construction.
	 */
	public static int maxHeight;
	public static boolean sendKeyEvents = true;
	public static boolean keyPreview;
	public static final int defaultCorrection = 0;
	/**
	 * Read once when the class loads; setJoinedLetters keeps this field and the stored preference
	 * in step.
	 */
	private static boolean joinedLetters = AppPrefs.getOrOpenPrefs().getBoolean("joined_letters", false);

	/** The service or activity that shows the view. */
	public final Context hostContext;
	public KeyActionListener keyHandler;
	public final KeyboardState pressState = new KeyboardState();
	public final KeyRepeatHandler repeatHandler;
	public KeyInfo repeatingKey;
	public final FeedbackHelper feedback;
	public WeakValue candViewRef = new WeakValue();
	public Drawable background;
	/** Flag 8: swipes run the gesture commands. */
	private final FlagSet flags = new FlagSet();
	private final GestureHandler gestureHandler;
	private GinGestureView gestureView;
	private View menuView;
	private KbdPopupMenu activeMenu;
	/**
	 * Pixels added to each touch's y before KeyboardView finds the key; it is 0 unless a
	 * calibration value is stored.
	 */
	private int verticalCorrection;

	public JbKbdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		instance = this;
		hostContext = context;
		// Only the input method service becomes the key handler here; any other host must call
		// setKeyActionListener, or onKeyboardAction and performSwipe do nothing.
		if (context instanceof ServiceJbKbd)
			keyHandler = (ServiceJbKbd) context;
		feedback = FeedbackHelper.get(context);
		repeatHandler = new KeyRepeatHandler(this);
		setOnKeyboardActionListener(new KeyboardViewListener(this));
		gestureHandler = new GestureHandler(this);
		setPreviewEnabled(false);
		boolean landscape = KeyboardUtils.isLandscape(context);
		keyHeight = KeyboardSkin.getKeyHeight(landscape ? KeyboardSkin.KSIZE_LANDSCAPE : KeyboardSkin.KSIZE_PORTRAIT);
		maxHeight = context.getResources().getDisplayMetrics().heightPixels;
		loadCorrection();
		// The layout's background is kept so that reloadSkin can replace it; reloadSkin keeps it
		// when the skin has none.
		background = getBackground();
	}

	public static boolean isGestureInputEnabled() {
		return joinedLetters;
	}

	public static void setJoinedLetters(boolean on) {
		joinedLetters = on;
		AppPrefs.setBoolean("joined_letters", on);
	}

	/** 0 without a keyboard, 2 for a language's letters, 1 for the symbol and other tables. */
	public static int getKeyboardType() {
		if (instance == null || !instance.hasKeyboard())
			return 0;
		return instance.isLetterKeyboard() ? 2 : 1;
	}

	public static void refresh(View v) {
		v.requestLayout();
		v.invalidate();
	}

	/** Each keyboard the service shows labels its enter key with the editor's action. */
	@Override
	public void setKeyboard(Keyboard keyboard) {
		// The cast requires every keyboard passed in to be an ExtKeyboard, and the enter key is
		// updated before the parent class takes the keyboard.
		if (hostContext instanceof ServiceJbKbd && ((ServiceJbKbd) hostContext).getCurrentInputEditorInfo() != null)
			((ExtKeyboard) keyboard).updateEnterKey(getResources(), ((ServiceJbKbd) hostContext).getCurrentInputEditorInfo());
		super.setKeyboard(keyboard);
		if (!keyboard.getKeys().isEmpty())
			keyWidth = keyboard.getKeys().get(0).width;
	}

	public final boolean hasKeyboard() {
		return getKeyboard() != null;
	}

	public final KeyboardId getKeyboardId() {
		return ((ExtKeyboard) getKeyboard()).host;
	}

	public final boolean isLetterKeyboard() {
		return KeyboardUtils.isValidKeyboard(getKeyboardId());
	}

	/** Back to the current language's letters. */
	public final void resetKeyboard(boolean shifted) {
		setKeyboard(KeyboardUtils.createKeyboard(hostContext, Language.currentKeyboard()));
		setShifted(shifted);
	}

	/** The next enabled language, or the previous one when forward is false. */
	public final void switchMode(boolean forward) {
		if (forward)
			Language.next();
		else {
			LanguageList langs = Language.allEnabled();
			// Index -1 (current language not enabled) and index 0 both wrap to the last entry:
			// with three enabled languages and the current one at index 0, index 2 becomes
			// current.
			int i = langs.indexOf(Language.current());
			Language.setCurrent(langs.get(i <= 0 ? langs.size() - 1 : i - 1));
		}
		resetKeyboard(false);
	}

	public final void setLanguage(Language language) {
		Language.setCurrent(language);
		resetKeyboard(false);
	}

	public final void setSymbolMode(boolean on) {
		// Turning symbols on is left to KeyboardUtils; turning them off rebuilds the current
		// language's letters unshifted.
		if (on)
			KeyboardUtils.setSymbolKeyboard(false);
		else
			resetKeyboard(false);
	}

	public final void resetKeys() {
		setShifted(false);
		invalidateAllKeys();
	}

	public final void setKeyActionListener(KeyActionListener listener) {
		keyHandler = listener;
	}

	/** The touch correction saved on the calibration screen for the current orientation. */
	public final void loadCorrection() {
		// Landscape and portrait have separate keys, so after a rotation this must be called again
		// to pick up the other value.
		verticalCorrection = AppPrefs.getOrOpenPrefs().getInt(KeyboardUtils.isLandscape(hostContext) ? "pref_vertcorr_l" : "pref_vertcorr_p", defaultCorrection);
	}

	public final void setVerticalCorrection(int correction) {
		verticalCorrection = correction;
	}

	public final boolean isFullscreen() {
		return hostContext instanceof ServiceJbKbd && ((ServiceJbKbd) hostContext).isFullscreenMode();
	}

	/** 0 for lower case labels, 1 while shifted, 2 with caps lock. */
	public final int getLabelMode() {
		if (!isShifted())
			return 0;
		return ((ExtKeyboard) getKeyboard()).isShiftLocked() ? 2 : 1;
	}

	public final boolean hasFlag(int flag) {
		return flags.isSet(flag);
	}

	/** The menu shown in place of the keys, null while the keys show. */
	public final KbdPopupMenu getActiveMenu() {
		return activeMenu;
	}

	/** Runs the editor's action, as the enter key does. */
	public final void onKeyboardAction() {
		// 10 is the newline character's code, sent with null for the key and for the last
		// argument.
		if (keyHandler != null)
			keyHandler.onKeyAction(null, 10, null);
	}

	public final KeyInfo findKey(int code) {
		return getKeyboard() == null ? null : ((ExtKeyboard) getKeyboard()).findKeyByCode(code);
	}

	public final KeyInfo getKeyAt(float x, float y) {
		if (getKeyboard() == null)
			return null;
		// Key coordinates exclude the padding, so it is taken off the touch point; the first key
		// whose area contains the point wins, and a point in no key gives null.
		int px = (int) x - getPaddingLeft(), py = (int) y - getPaddingTop();
		for (Keyboard.Key key : getKeyboard().getKeys()) {
			if (key.isInside(px, py))
				return (KeyInfo) key;
		}
		return null;
	}

	/**
	 * Runs the command chosen for the swipe direction (0 left, 1 up, 2 right, 3 down) in the
	 * preferences g_left, g_up, g_right and g_down.
	 */
	public final void performSwipe(KeyInfo key, int direction) {
		// direction must be 0 to 3, or the array index throws.
		String[] names = { "g_left", "g_up", "g_right", "g_down" };
		// Only the second value of the loaded setting is used; 0 means no command is set for that
		// direction, and then nothing happens.
		int code = KeyboardUtils.loadSetting(names[direction], AppPrefs.getOrOpenPrefs()).second;
		if (code != 0 && keyHandler != null) {
			if (key != null)
				key.setFlag(2048, true);
			keyHandler.onKeyAction(key, code, null);
		}
	}

	/** A long press types the key's first long-press character. */
	public final void onLongPress(KeyInfo key) {
		// Feedback 2 is played only when the key reports that it performed the long press.
		if (key.perform(keyHandler, true))
			feedback.perform(2);
	}

	@Override
	public void onMessage(int id) {
		// Every message redraws all keys, whatever its id.
		invalidateAllKeys();
	}

	/**
	 * Draws each key with the current skin: its shape, then its icon or its label and small label
	 * (the long-press characters), placed and sized by the letter style and font settings.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		if (getKeyboard() == null)
			return;
		KeyboardSkin skin = KeyboardUtils.getDrawableCache();
		KeyboardResources style = KeyboardResources.options;
		// One TextPaint serves every label; drawLabel copies the chosen font into it each time, so
		// the skin's paints keep their settings.
		TextPaint paint = new TextPaint();
		for (Keyboard.Key k : getKeyboard().getKeys()) {
			KeyInfo key = (KeyInfo) k;
			// The shape depends only on whether the key is highlighted; the key's states and size
			// are applied to it before it is drawn.
			StyledShape shape = KeyboardSkin.getColorPair(!key.state.highlighted);
			shape.applyStates(key.getCurrentDrawableState());
			shape.resize(key.width, key.height);
			canvas.save();
			// All later drawing is relative to the key's top-left corner; restore at the end of
			// the loop undoes this translate and any icon scale.
			canvas.translate(key.x + getPaddingLeft(), key.y + getPaddingTop());
			shape.draw(canvas, null);
			Bitmap icon = key.state.getIcon();
			if (icon != null) {
				// the icon keeps its own colours, made smaller where it is wider or taller than the key
				float scale = Math.min(1f, Math.min((float) key.width / icon.getWidth(), (float) key.height / icon.getHeight()));
				// Example: a 60 by 50 key with a 120 by 40 icon gives scale min(1, 0.5, 1.25) =
				// 0.5, so the icon is drawn at half size, centred on the key.
				canvas.translate(key.width / 2f, key.height / 2f);
				canvas.scale(scale, scale);
				canvas.drawBitmap(icon, -icon.getWidth() / 2f, -icon.getHeight() / 2f, null);
			} else if (key.label != null) {
				String label = KeyLabels.format(key.getLabel(), getLabelMode());
				// Labels of more than one letter take the label font, capitals the second font
				// unless flag 1 gives small and capital letters one font.
				TextPaint font = label.codePointCount(0, label.length()) > 1 ? skin.labelPaint
						: style.hasFlag(1) || !Character.isUpperCase(label.codePointAt(0)) ? skin.textPaint : skin.hintPaint;
				// Both labels of a key share this colour.
				int color = skin.getKeyColor(key.state, false);
				// By default the label sits at the horizontal centre (flag 0x200 moves it to the
				// start, 0x400 to the end) and at the top (0x10 centres it, 0x20 moves it to the
				// bottom).
				drawLabel(canvas, key, label, paint, font, color, style.hasFlag(0x200) ? 0 : style.hasFlag(0x400) ? 2 : 1,
						style.hasFlag(0x10) ? 1 : style.hasFlag(0x20) ? 2 : 0);
				// The small label always uses the hint font and defaults to the top end corner;
				// 0x40 or 0x80 move it to the start or the centre, and 0x800 or 0x1000 move it to
				// the middle or the bottom.
				if (key.getAltLabel() != null)
					drawLabel(canvas, key, KeyLabels.format(key.getAltLabel(), getLabelMode()), paint, skin.hintPaint, color,
							style.hasFlag(0x40) ? 0 : style.hasFlag(0x80) ? 1 : 2, style.hasFlag(0x800) ? 1 : style.hasFlag(0x1000) ? 2 : 0);
			}
			canvas.restore();
		}
	}

	/**
	 * Draws text in the key with paint set to the font in the colour; h and v place it at the start
	 * (0), centre (1) or end (2) of the key's width and height.
	 */
	private static void drawLabel(Canvas canvas, KeyInfo key, String text, TextPaint paint, TextPaint font, int color, int h, int v) {
		paint.set(font);
		paint.setColor(color);
		// Align's order LEFT, CENTER, RIGHT matches h, so the x computed below is the anchor point
		// for that alignment.
		paint.setTextAlign(Paint.Align.values()[h]);
		int pad = KeyboardSkin.inset;
		// Example with width 100, height 80, pad 4, text size 30, descent 7 and h = v = 1: x = 4 +
		// 92 / 2 = 50, and baseline y = 4 + 30 − 7 + (80 − 8 − 30) / 2 = 48.
		canvas.drawText(text, pad + (key.width - 2 * pad) * h / 2f,
				pad + paint.getTextSize() - paint.descent() + (key.height - 2 * pad - paint.getTextSize()) * v / 2f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// Without the overlay, which finds its own swipes, a swipe's release is cancelled on the keys.
		if (hasFlag(8) && gestureView == null && gestureHandler.onTouchEvent(me))
			me.setAction(MotionEvent.ACTION_CANCEL);
		// The shift is undone after the parent handles the event, so the caller gets the event's
		// coordinates back as they came.
		me.offsetLocation(0, verticalCorrection);
		boolean handled = super.onTouchEvent(me);
		me.offsetLocation(0, -verticalCorrection);
		return handled;
	}

	public final void insertCandView(JbCandView cand, int height) {
		ViewGroup parent = (ViewGroup) getParent();
		// Inserted at the view's own index, so the bar comes before the keys in the parent's
		// order; the parent must be a ViewGroup that takes LinearLayout params.
		parent.addView(cand, parent.indexOfChild(this), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
	}

	public final void appendCandView(JbCandView cand, int height) {
		ViewGroup parent = (ViewGroup) getParent();
		// Index + 1 puts the bar right after the keys.
		parent.addView(cand, parent.indexOfChild(this) + 1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
	}

	/** Shows the menu in place of the keys, at their height. */
	public final void attachMenu(View menu, KbdPopupMenu owner) {
		// A different menu already shown is removed first; the new menu is taken from any parent,
		// because a view can be added to only one parent.
		if (menuView != null && menuView != menu)
			ViewUtils.removeFromParent(menuView);
		ViewUtils.removeFromParent(menu);
		ViewGroup parent = (ViewGroup) getParent();
		// The height is the larger of the view's and the keyboard's, so the menu still matches the
		// keys when the view has not been measured and getHeight is 0.
		parent.addView(menu, parent.indexOfChild(this), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				Math.max(getHeight(), getKeyboard() == null ? 0 : getKeyboard().getHeight())));
		menuView = menu;
		activeMenu = owner;
		// GONE gives the keys' space to the menu until hideMenu restores the view.
		setVisibility(View.GONE);
	}

	public final void hideMenu(View menu) {
		ViewUtils.removeFromParent(menu);
		// Any menu is removed, but only the tracked menu brings the keys back.
		if (menu == menuView) {
			menuView = null;
			activeMenu = null;
			setVisibility(View.VISIBLE);
		}
	}

	/** Drops the table shown in place of the keys. */
	public final void clearTable() {
		if (menuView != null)
			hideMenu(menuView);
	}

	public final void reloadSkin() {
		KeyboardSkin.loadSkin();
		// The current background stays when the skin gives no drawable for 2.
		Drawable skinBackground = KeyboardSkin.getDrawable(Integer.valueOf(2));
		if (skinBackground != null)
			setBackground(background = skinBackground);
		invalidateAllKeys();
	}

	/**
	 * Reads the gesture preferences. With gesture typing on, the gesture overlay covers the keys,
	 * when the view's container allows one.
	 */
	public final void applyGestureSettings() {
		// onTouchEvent reads flag 8 to pass touches to GestureHandler while no overlay exists.
		flags.setFlag(8, AppPrefs.getBoolean("use_gestures"));
		boolean overlay = joinedLetters;
		// The overlay goes into the grandparent only when that is a FrameLayout, added last so it
		// lies over the keys; otherwise swipes stay with GestureHandler.
		if (overlay && gestureView == null && getParent() != null && getParent().getParent() instanceof FrameLayout) {
			gestureView = new GinGestureView(getContext());
			((FrameLayout) getParent().getParent()).addView(gestureView,
					new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			gestureView.attachKeyboard(this);
		} else if (!overlay && gestureView != null) {
			ViewUtils.removeFromParent(gestureView);
			gestureView = null;
		}
	}

	/** The gesture overlay's renderer, which shows indicators such as voice input; the overlay is added when missing. */
	public final GestureRenderer getIndicators() {
		// Creates the overlay even with joined letters off, and a later applyGestureSettings with
		// them off removes it again; the result is null when the grandparent is not a FrameLayout.
		if (gestureView == null && getParent() != null && getParent().getParent() instanceof FrameLayout) {
			gestureView = new GinGestureView(getContext());
			((FrameLayout) getParent().getParent()).addView(gestureView,
					new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			gestureView.attachKeyboard(this);
		}
		return gestureView == null ? null : gestureView.getRenderer();
	}
}
