/*
 * Turns the active ThemeItem into key colours, paints, fonts and padding, caches key images, and
 * publishes colour pairs and stroke points to ThemeManager. loadSkin resolves the skin named by
 * the kbd_skin_path preference and has the object from KeyboardUtils.getDrawableCache apply it. It
 * then builds the ThemeManager entries from the colours that result. Colours and paints sit in
 * four-slot tables indexed by computeIndex, refilled by each applySkin, with the pressed slots
 * taken from the skin's parent. Static helpers use the last constructed instance, so one must
 * exist before loadSkin or putDrawable runs.
 */
package com.talrino.JbakKeyboare;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.talrino.cache.StyledShape;
import com.talrino.drawers.LayoutRules;
import com.talrino.drawers.LinesDrawer;
import com.talrino.gestureInput.GestureRenderer;
import com.talrino.keys.ButtonStyler;
import com.talrino.keys.KeyState;
import com.talrino.util.DebugLog;
import com.talrino.util.PropertyList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class KeyboardSkin {
	private TextPaint filterPaint;
	public TextPaint iconPaint;
	public TextPaint textPaint;
	public TextPaint shadowPaint;
	public TextPaint hintPaint;
	public TextPaint labelPaint;

	public TextStyle drawerBuilder;

	/**
	 * CachedImage entries, searched linearly by findCacheEntry and only ever appended to.
	 */
	private Vector cacheEntries = new Vector();
	/**
	 * Filled lazily by getKeyPaint, one paint per colour slot, for normal and highlighted keys.
	 */
	private Paint[] normalPaints = { null, null, null, null };
	private Paint[] modePaints = { null, null, null, null };
	private int[] normalColors = { Color.WHITE, defaultColor, defaultColor, defaultColor };
	private int[] pressedColors = { defaultColor, defaultColor, defaultColor, defaultColor };
	private boolean shadowEnabled = true;
	private StateListDrawable pressedDrawable;

	private Paint selectedPaint;
	private int baseColor = Color.WHITE;
	// marks a color the skin leaves unset
	private static final int defaultColor = 12345678;
	public Rect padding = new Rect();

	private static int fallbackColor = Color.WHITE;
	private static ThemeItem skin;
	private static PropertyList cache = new PropertyList();

	/**
	 * Fraction of the screen used as key height for each KSIZE kind; unknown kinds give 0.
	 */
	public static float getScaleFactor(int param) {
		float scale = 0.0f;

		switch (param) {
		case KSIZE_LANDSCAPE:
			scale = 0.11f;
			break;
		case KSIZE_TOP:
			scale = 0.044f;
			break;
		case KSIZE_SYMBOL:
			scale = 0.03f;
			break;
		case KSIZE_PORTRAIT:
			scale = 0.09f;
			break;
		case KSIZE_SYMBUTTONS:
		case KSIZE_MAIN:
		case KSIZE_2_SIDES:
			scale = 0.025f;
			break;
		}
		return scale;
	}

	public static void setFallbackColor(int color) {
		fallbackColor = color;
	}

	public static boolean isDefaultSkin() {
		return getSkin().keyShape == null;
	}

	public KeyboardSkin() {
		instance = this;
	}

	private static int pickColor(int main, int parent) {
		return main == defaultColor ? parent : main;
	}

	final void applySkin(ThemeItem skin) {
		// A skin id equal to the defaultColor sentinel means the skin has no colour of its own, so
		// the static fallback is used.
		this.baseColor = skin.id != defaultColor ? skin.id : KeyboardSkin.fallbackColor;

		// reset info
		normalPaints = new Paint[] { null, null, null, null };
		// New arrays drop the paints cached by getKeyPaint, so they are rebuilt with the new
		// colours.
		modePaints = new Paint[] { null, null, null, null };
		normalColors = new int[] { Color.WHITE, defaultColor, defaultColor, defaultColor };
		pressedColors = new int[] { defaultColor, defaultColor, defaultColor, defaultColor };

		normalColors[0] = baseColor;
		// Unset slots inherit: slots 1 and 2 from the base colour, slot 3 from slot 1; e.g. with
		// only altCode set, slots 0, 1 and 3 all hold the base colour.
		normalColors[1] = pickColor(skin.code, baseColor);
		normalColors[2] = pickColor(skin.altCode, baseColor);
		normalColors[3] = pickColor(skin.altCode2, normalColors[1]);

		// Pressed colours follow the parent skin the same way; without a parent the normal array
		// itself is shared.
		if (skin.parent != null) {
			pressedColors[0] = pickColor(skin.parent.id, baseColor);
			pressedColors[1] = pickColor(skin.parent.code, pressedColors[0]);
			pressedColors[2] = pickColor(skin.parent.altCode, pressedColors[0]);
			pressedColors[3] = pickColor(skin.parent.altCode2, pressedColors[1]);
		} else
			pressedColors = normalColors;

		// Read by newDrawerParams to add the shadow style bit.
		shadowEnabled = KeyboardUtils.hasFlag(skin.flags, 1);
		// The parent's key shape becomes an overlay on a ShapeStateDrawable keyboard background,
		// shown through SelectableStateHandler.
		if (skin.parent != null && skin.parent.keyShape != null) {
			pressedDrawable = skin.parent.keyShape.toStateDrawable();
			if (KeyboardUtils.getKeyboardView() != null)
				if (KeyboardUtils.getKeyboardView().background instanceof com.talrino.cache.ShapeStateDrawable) {
					com.talrino.cache.ShapeStateDrawable ssd;
					ssd = (com.talrino.cache.ShapeStateDrawable) KeyboardUtils.getKeyboardView().background;
					ssd.setStateListener(new SelectableStateHandler());
					ssd.setOverlay(pressedDrawable);
				}
		} else
			pressedDrawable = null;

		selectedPaint = new TextPaint();
		filterPaint = new TextPaint();

		filterPaint.setColorFilter(android.support.v4.app.f.c(Color.BLACK));
		// The key label paints: the main, second (small labels) and label fonts of the settings.
		textPaint = loadFont("pMainFont");
		hintPaint = loadFont("pSecondFont");
		labelPaint = loadFont("pLabelFont");
		// Default skins take padding from cached drawable 2; putDrawable does the same when that
		// drawable arrives later, so the order of the two does not matter.
		if (isDefaultSkin()) {
			Drawable background = getDrawable(Integer.valueOf(2));
			if (background != null)
				background.getPadding(padding);
		}

		// offset moves all four sides, so empty padding becomes 5 on each side; a nonzero left
		// side keeps the padding as it is.
		if (padding.left == 0) padding.offset(inset, inset);
	}

	/** The font of the settings under key, or its default, in the skin's text colour. */
	private TextPaint loadFont(String key) {
		TextStyle font = TextStyle.fontForKey(key);
		font.loadFromPrefs(key);
		TextPaint paint = font.getTextPaint();
		paint.setColor(baseColor);
		return paint;
	}

	private static int getStateIndex(KeyState state, boolean normal) {
		return computeIndex(state.getKey().pressed, normal);
	}

	/**
	 * Slots 0 to 3: plus 1 for normal, plus 2 for pressed; e.g. a pressed normal key uses slot 3.
	 * The getSkin call makes sure a skin is loaded first.
	 */
	private static int computeIndex(boolean pressed, boolean normal) {
		getSkin();
		int k = 0;

		if (normal)
			k++;

		if (pressed) k += 2;

		return k;
	}

	/**
	 * The default skin has no keyShape and gets a black pair. Pressed shapes use the parent's keyShape
	 * when a parent exists.
	 */
	public static com.talrino.cache.StyledShape getColorPair(boolean normal) {
		ThemeItem skin = getSkin();
		if (skin.keyShape == null)
			return new StyledShape(Color.BLACK, Color.BLACK);
		else if (normal || skin.parent == null)
			return skin.keyShape;
		else
			return skin.parent.keyShape;
	}

	public static com.talrino.cache.StyledShape buildColorPair(boolean normal) {
		com.talrino.cache.StyledShape dict = getColorPair(normal);
		int color = KeyboardUtils.getDrawableCache().getColor(normal);
		// Copies the pair's fill and end colours with no inset, and overlays a solid shape in the
		// skin's colour for that state.
		StyledShape keyShape = new StyledShape(dict == null ? Color.BLACK : dict.fillColor, dict == null ? Color.BLACK : dict.endColor);
		keyShape.inset = 0;
		return keyShape.setOverlayShape(new com.talrino.cache.StyledShape(color, color));
	}

	final public int getColor(boolean normal) {
		if (normal) return getNormalColor();

		// Both colour getters read slot 0 on every call: the base colour, or the parent's id
		// colour when pressed.
		int idx = computeIndex(/* pressed= */false, /* normal= */false);
		return pressedColors[idx];
	}

	final public int getNormalColor() {
		int idx = computeIndex(/* pressed= */false, /* normal= */false);
		return normalColors[idx];
	}

	final public int getKeyColor(KeyState state, boolean normal) {
		int idx = getStateIndex(state, normal);
		// Highlighted keys take the pressed table, others the normal one.
		return state.highlighted ? pressedColors[idx] : normalColors[idx];
	}

	final public Paint getKeyPaint(KeyState state, boolean normal) {
		// Selected keys share one plain paint that applySkin creates with no colour filter.
		if (state.selected)
			return selectedPaint;

		int idx = getStateIndex(state, normal);
		Paint[] src = state.highlighted ? modePaints : normalPaints;
		Paint paint = src[idx];

		// Built on first use per slot with the key colour as a colour filter, and kept until the
		// next applySkin.
		if (paint == null) {
			paint = new Paint();
			paint.setDither(true);
			paint.setAntiAlias(true);
			paint.setColorFilter(android.support.v4.app.f.c(getKeyColor(state, normal)));

			src[idx] = paint;
		}

		return paint;
	}

	final public TextStyle newDrawerParams() {
		TextStyle params = new TextStyle();
		// Sized from the KSIZE_TOP key height; an enabled shadow adds style bit 1.
		params.setSize(getKeyHeight(KSIZE_TOP));
		params.setStyle(0);
		if (shadowEnabled) params.setStyle(params.getStyle() | 1);

		return params;
	}

	/** The text style of the skin. */
	public final TextStyle getFont() {
		return newDrawerParams();
	}

	public static TextStyle createMainParams() {
		TextStyle params = new TextStyle();
		params.setSize(getKeyHeight(KSIZE_MAIN));
		params.setStyle(1);
		return params;
	}

	public static TextStyle createSymbolParams() {
		TextStyle params = new TextStyle();
		params.setSize(getKeyHeight(KSIZE_2_SIDES));
		return params;
	}

	public static TextStyle createTopParams() {
		TextStyle params = new TextStyle();
		params.setSize(getKeyHeight(KSIZE_SYMBUTTONS));
		return params;
	}

	public static TextStyle createNumParams() {
		TextStyle params = new TextStyle();
		params.setSize(getKeyHeight(KSIZE_SYMBOL));
		params.setStyle(1);
		return params;
	}

	public final BitmapDrawable loadDrawable(String filePath) {
		CachedImage ci = findCacheEntry(0, filePath);
		return ci.getDrawable();
	}

	public final Bitmap getBitmap(int resId) {
		CachedImage ci = findCacheEntry(resId, null);
		return ci.getBitmap();
	}

	private CachedImage findCacheEntry(int resId, String filePath) {
		for (Iterator i = cacheEntries.iterator(); i.hasNext();) {
			CachedImage ci = (CachedImage) i.next();

			// A match is a nonzero equal resource id or an equal file path; a miss creates a new
			// entry and appends it.
			boolean found = resId != 0 && ci.resId == resId || filePath != null && filePath.equals(ci.filePath);
			if (found) return ci;
		}

		// not found
		CachedImage ci = null;
		if (resId != 0)
			ci = new CachedImage(resId);
		else if (filePath != null)
			ci = new CachedImage(filePath);
		else
			DebugLog.fail("Bad cache");

		cacheEntries.add(ci);
		return ci;
	}

	public final BitmapDrawable getCachedDrawable(int drawableRes) {
		return findCacheEntry(drawableRes, null).getDrawable();
	}

	public final BitmapDrawable getScaledDrawable(int drawable) {
		CachedImage ci = findCacheEntry(drawable, null);
		return ci.getSmallDrawable();
	}

	public final BitmapDrawable getTintedDrawable(int drawable, boolean normal) {
		int color = getColor(normal);

		// Each call wraps the cached bitmap in a new drawable, so the tint applies only to the
		// returned one.
		BitmapDrawable icon = getScaledDrawable(drawable);
		if (icon != null) icon.setColorFilter(android.support.v4.app.f.c(color));

		return icon;
	}

	public final String getCacheInfo() {
		int cacheSize = cacheEntries.size();
		long bytes = 0;

		try {
			for (Iterator i = cacheEntries.iterator(); i.hasNext();) {
				CachedImage ci = (CachedImage) i.next();
				// Counts only decoded bitmaps; entries not yet loaded add nothing.
				if (ci.bitmap != null) bytes += ci.bitmap.getByteCount();
			}
		} catch (Throwable t) {
			DebugLog.logError(t);
		}

		return " Keyboard Paints size:" + cacheSize + " bytes=" + bytes;
	}

	public final void iterateCache() {
		for (int i = cacheEntries.size() - 1; i >= 0; --i) {
			cacheEntries.get(i);
		}
	}

	public static int inset = 5;

	public static final int getDisplayDimension(Context context, boolean max) {
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		return max ? KeyboardUtils.maxValue(dm.widthPixels, dm.heightPixels) : KeyboardUtils.minValue(dm.widthPixels, dm.heightPixels);
	}

	public static final int KSIZE_PORTRAIT = 1;
	public static final int KSIZE_LANDSCAPE = 2;
	public static final int KSIZE_2_SIDES = 7;
	public static final int KSIZE_MAIN = 6;
	public static final int KSIZE_SYMBOL = 5;
	public static final int KSIZE_SYMBUTTONS = 4;
	public static final int KSIZE_TOP = 3;

	public static int getKeyHeight(int keyboard) {
		float sizePerc;
		int size = 0;

		switch (keyboard) {
		case KeyboardSkin.KSIZE_PORTRAIT:
			// Portrait and landscape heights come from the kh_p and kh_l preferences, defaulting
			// to getScaleFactor. The other kinds use the fixed factor, and unknown kinds give 0.
			sizePerc = AppPrefs.getOrOpenPrefs().getFloat("kh_p", KeyboardSkin.getScaleFactor(keyboard));
			size = LayoutRules.toPixels(App.getContext(), true, sizePerc, true);
			break;
		case KeyboardSkin.KSIZE_LANDSCAPE:
			sizePerc = AppPrefs.getOrOpenPrefs().getFloat("kh_l", KeyboardSkin.getScaleFactor(keyboard));
			size = LayoutRules.toPixels(App.getContext(), false, sizePerc, true);
			break;
		case KeyboardSkin.KSIZE_2_SIDES:
		case KeyboardSkin.KSIZE_MAIN:
		case KeyboardSkin.KSIZE_SYMBUTTONS:
		case KeyboardSkin.KSIZE_TOP:
		case KeyboardSkin.KSIZE_SYMBOL:
			size = LayoutRules.toPixels(App.getContext(), true, KeyboardSkin.getScaleFactor(keyboard), false);
			break;
		}

		return size;
	}

	/**
	 * Set by the constructor, so the most recently built skin is the one static code uses.
	 */
	public static KeyboardSkin instance;

	public static void putDrawable(Integer id, Drawable drawable) {
		cache.put(id, drawable);
		// Id 2 supplies the default skin's padding, as in applySkin; this needs instance to exist.
		if (id == 2 && isDefaultSkin()) drawable.getPadding(instance.padding);
	}

	public static Drawable getDrawable(Integer id) {
		return (Drawable) cache.getOr(id, null);
	}

	public static ThemeItem getSkin() {
		if (skin == null) loadSkin();
		return skin;
	}

	public static void setCompoundDrawable(TextView tv, BitmapDrawable drawable, int side) {
		tv.setCompoundDrawablePadding(App.iconPadding);
		// side 0 to 3 puts the drawable at the left, top, right or bottom; any other value clears
		// all four.
		tv.setCompoundDrawables(side == 0 ? drawable : null, side == 1 ? drawable : null, side == 2 ? drawable : null, side == 3 ? drawable : null);
	}

	public static void loadSkin() {

		ButtonStyler.init();

		// skin is assigned before applySkin, whose isDefaultSkin call goes through getSkin and
		// would otherwise start loadSkin again.
		skin = ThemeItem.find(AppPrefs.getStringAndLog("kbd_skin_path", null)).resolve();
		KeyboardUtils.getDrawableCache().applySkin(skin);

		ThemeManager themeManager = ThemeManager.getInstance();
		// Built after applySkin, since buildColorPair reads the colours that applySkin sets.
		StyledShape normalStyledShape = buildColorPair(true);
		StyledShape pressedStyledShape = buildColorPair(false);
		themeManager.put(Byte.valueOf((byte) 1), normalStyledShape);
		themeManager.put(Byte.valueOf((byte) 2), pressedStyledShape);

		// A list stored in the skin under this key is used as the stroke points as it is.
		// Otherwise the points are built from the skin's colours, skipping end colours left at the
		// defaultColor sentinel.
		Object stroke = KeyboardSkin.getSkin().getOr(Byte.valueOf((byte) 34), null);
		themeManager.put(Byte.valueOf((byte) 4), stroke);

		LinesDrawer strokeDrawable = (LinesDrawer) themeManager.drawers.getChild(1, LinesDrawer.class);
		if (stroke instanceof List)
			strokeDrawable.setPoints((List) stroke);
		else {
			ArrayList list = new ArrayList();
			list.add(KeyboardSkin.instance.getColor(true));
			list.add(normalStyledShape.fillColor);
			list.add(KeyboardSkin.instance.getColor(false));
			if (normalStyledShape.endColor != defaultColor) list.add(normalStyledShape.endColor);
			list.add(pressedStyledShape.fillColor);
			if (pressedStyledShape.endColor != defaultColor) list.add(pressedStyledShape.endColor);
			strokeDrawable.setPoints(list);
		}

		// Measured after the points are set, so the stored stroke value reflects them.
		themeManager.put(Byte.valueOf((byte) 5), Integer.valueOf(ThemeManager.measureStroke(strokeDrawable)));
		GestureRenderer.updateColors();
	}

}
