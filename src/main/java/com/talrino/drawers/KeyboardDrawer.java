/*
 * Builds, caches and draws the drawer trees behind keyboard button views. createState picks a type
 * code from a key: a lone high character adds 4000 to the base type and an icon adds 1000.
 * computeFlags turns the code into layout flag bits. getDrawer builds a ViewDrawer with a frame
 * (child 7), a label (child 9) and an optional icon (child 10), and caches it per code in a
 * ParamCache. createView binds the resulting StyleHolder to a DrwView, and onMeasure and onDraw
 * read that holder back from the view. release empties the cache, so later lookups rebuild
 * drawers.
 */
package com.talrino.drawers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.talrino.JbakKeyboare.App;
import com.talrino.JbakKeyboare.AppPrefs;
import com.talrino.JbakKeyboare.JbKbdView;
import com.talrino.JbakKeyboare.KeyItem;
import com.talrino.JbakKeyboare.KeyboardSkin;
import com.talrino.JbakKeyboare.KeyboardUtils;
import com.talrino.JbakKeyboare.R;
import com.talrino.JbakKeyboare.TextStyle;
import com.talrino.cache.StyledShape;
import com.talrino.store.WordSetStore;
import com.talrino.util.Colors;
import com.talrino.util.DebugLog;
import com.talrino.util.FloatPool;
import com.talrino.util.FlagMap;
import com.talrino.util.FlagSet;
import com.talrino.util.PropertyList;
import com.talrino.util.TextBuilder;
import com.talrino.util.ViewUtils;
import com.talrino.util.Wrapper;

public class KeyboardDrawer extends ViewDrawer {
	
   public static final int typeText = 2;

   public static final int typeImage = 3;

	public static final int typeBoth = 4;

	/**
	 * Flag masks are distinct powers of two from 1 to 2048, so several combine in one int and are
	 * tested with FlagSet.hasBits.
	 */
	static final int flagSymbols = 2048; 
	// Has image
	static final int flagHasImage = 512;

	static final int flagSingleState = 1024;

	static final int flagSingleLine = 256;

	static final int flagNarrow = 128;

	static final int flagDecorated = 4;
	static final int flagBorder = 8;
	static final int flagFixedHeight = 16;

	static final int flagHorizontal = 1 << 0;
	static final int flagScrollRight = 1 << 1;
	static final int flagIndicator = 1 << 5;
	static final int flagLightOff = 1 << 6;
	/**
	 * computeFlags and getButtonSize compare these counter-assigned codes by equality, so each
	 * must differ from typeText, typeImage and typeBoth.
	 */
	private static int longTextType = Wrapper.setCounter(4);
	public static final int typeKey = Wrapper.setCounter(100);
	public static final int typeWidget = Wrapper.nextId();
	public static final int typeMenu = Wrapper.nextId();
	public static final int typeToggle = Wrapper.nextId();
	private static int typeGroup = Wrapper.nextId();
	public static final int typeDrawer = Wrapper.nextId(); 
	private static byte cacheKey = Wrapper.resetCounter(82);

	static int viewCount = 0;

	/**
	 * Replaces the resource value of menuButtonWidth with the shorter screen side divided by 5.5;
	 * for example, 1080 px gives 196. The field is static, so each new instance resets it for all
	 * users.
	 */
	public KeyboardDrawer() {
		DisplayMetrics display = App.getRes().getDisplayMetrics();
		menuButtonWidth = (int)(Math.min(display.heightPixels,
				display.widthPixels)/5.5f);
	}

	@Override
	public final String getTypeName() {
		return "O_";
	}

	@Override
	public final String getSummary() {
		DebugLog l = DebugLog.getLogger(getClass(), "ID_");
		return "IDS:" + DebugLog.toText(getDrawerCache(), l);
	}

	@Override
	public final void release() {
		getDrawerCache().clear();
		getChildren().clear();
	}

	/**
	 * Views built by this pool are PooledDrwView objects, which return themselves here when
	 * detached.
	 */
	public static FloatPool viewPool = new DrwViewFactory(DrwView.class);

	/**
	 * The +4000 and +1000 markers become flagSymbols and flagHasImage, and the remaining base code
	 * adds its own bits. For example, typeText (2) gets flagDecorated and flagFixedHeight, and
	 * 5002 gets those two plus flagSymbols and flagHasImage.
	 */
	public static final int computeFlags(int i) {
		int f = 0;
		if (i > 4000) {
			f = FlagSet.setIfMissing(f, flagSymbols);
			i -= 4000;
		}
		if (i > 1000) {
			f = FlagSet.setIfMissing(f, flagHasImage);
			i -= 1000;
		}
		if (i == typeGroup) {
			// Menu flags without the horizontal flag
			f += computeFlags(typeMenu);
			f = FlagSet.clearBits(f, flagHorizontal);
		} else {
			if (i == 1) {
				f = FlagSet.setIfMissing(f, flagSymbols);
			}
			if (i < 100) {
				f = FlagSet.setIfMissing(f, flagDecorated);
			}
			if (i == typeKey || i == typeWidget) {
				f = FlagSet.setIfMissing(f, flagBorder);
			}
			if (i != typeKey && i != typeWidget) {
				f = FlagSet.setIfMissing(f, flagFixedHeight);
			}
			if (i == typeMenu || i == typeWidget || i == typeToggle) {
				f = FlagSet.setIfMissing(f, flagHorizontal);
			}
			if (i == typeWidget || i == typeKey || i == typeToggle) {
				f = FlagSet.setIfMissing(f, flagScrollRight);
			}
			if (i == typeToggle) {
				f = FlagSet.setIfMissing(f, flagIndicator);
			}
			if (i == typeWidget || i == typeKey) {
				f = FlagSet.setIfMissing(f, flagNarrow);
			}
			if (i == typeMenu) {
				f = FlagSet.setIfMissing(f, flagLightOff);
			}
			if (i == typeMenu) {
				f = FlagSet.setIfMissing(f, flagSingleLine);
			}
			if (i == typeMenu) {
				f = FlagSet.setIfMissing(f, flagSingleState);
			}
		}
		return f;
	}

	public static void hasHelper() {
	}

	private static StyleHolder getState(DrwView v) {
		return v != null ? (StyleHolder) v.holder : null;
	}

	/**
	 * Padding for one axis is KeyboardSkin.inset by default and exactly dp(2) for flagScrollRight
	 * types, which are checked first. flagLightOff types get inset plus dp(2), or inset plus
	 * App.padding when they have an image and the requested axis matches their flagHorizontal
	 * setting. So a horizontal menu with an icon gets App.padding extra across and dp(2) extra
	 * vertically.
	 */
	private static int getPadding(int w, boolean horizontal) {
		int r = KeyboardSkin.inset;
		if (FlagSet.hasBits(w, flagScrollRight)) {
			r = App.dp(2);
		} else if (FlagSet.hasBits(w, flagLightOff)) {
			int def = App.dp(2);
			if (horizontal == FlagSet.hasBits(w, flagHorizontal)
					&& FlagSet.hasBits(w, flagHasImage)) {
				def = App.padding;
			}
			r += def;
		}
		return r;
	}

	private static int getGap(int w) {
		return FlagSet.hasBits(w, flagLightOff) ? App.gap : App.padding;
	}

	/**
	 * Icon margin is dp(14) for scroll-right types and dp(16) otherwise; getDrawer also uses it as
	 * a percentage.
	 */
	private static int getMargin(int w) {
		return FlagSet.hasBits(w, flagScrollRight) ? App.dp(14) : App.dp(16);
	}

	/**
	 * The value from getDrawerFlags is read here as drawer flag bits. Padding is counted on both sides,
	 * and an image adds margin plus gap along the main axis only. The height is rounded up, so
	 * 47.2 gives 48.
	 */
	protected static int measureText(StyleHolder state, int w) {
		int flags = state.getDrawerFlags();
		float dx = getPadding(flags, true) << 1, dy = getPadding(flags, false) << 1;
		if (FlagSet.hasBits(flags, flagHasImage)) {
			float imageSpace = getMargin(flags) + getGap(flags);
			if (FlagSet.hasBits(flags, flagHorizontal)) {
				dx += imageSpace;
			} else {
				dy += imageSpace;
			}
		}
		// measureWidth gets the width left after horizontal padding and image space, and its
		// result plus the vertical space becomes the height.
		float value = state.getTextDrawer().measureWidth(
				state.textRecord, w - dx) + dy;
		int height = (int) value;
		if ((value - height) > 0)
			height++;

		return height;
	}

	public boolean onTouch(MotionEvent me) {
		return false;
	}

	/**
	 * Only flagSingleLine types replace the spec height with the measured text height. Keys 4 and
	 * 5 then apply the layout clamp and minimum to width and height.
	 */
	public boolean onMeasure(DrwView v, int widthMeasureSpec,
			int heightMeasureSpec) {
		StyleHolder s = getState(v);
		int flags = s.getDrawerFlags();
		int widthMode = View.MeasureSpec.getMode(widthMeasureSpec), width = View.MeasureSpec
				.getSize(widthMeasureSpec), heightMode = View.MeasureSpec
				.getMode(heightMeasureSpec), height = View.MeasureSpec
				.getSize(heightMeasureSpec);
		if (FlagSet.hasBits(flags, flagSingleLine)) {
			height = measureText(s, width);
		}
		LayoutRules param = s.drawer.getLayoutParams(true);
		v.setMeasuredSize(resolveSize(param, 4, width),
				resolveSize(param, 5, height));

		return true;
	}

	/**
	 * A missing clamp or minimum defaults to 0, which disables it. The clamp applies only below
	 * max, and the minimum then wins even over the clamp: max 300, clamp 200 and minimum 250 give
	 * 250.
	 */
	public static int resolveSize(LayoutRules p, int key, int max) {
		Float clamp = (Float) p.getAsOr(Integer.valueOf(LayoutRules.clampKeyOffset + key),
				Float.class, Float.valueOf(0f));
		Float minimum = (Float) p.getAsOr(Integer.valueOf(LayoutRules.minKeyOffset + key),
				Float.class, Float.valueOf(0f));
		int size = max;
		if (clamp.intValue() > 0 && clamp.intValue() < max) {
			size = clamp.intValue();
		}
		if (minimum.intValue() > 0 && minimum.intValue() > size) {
			size = minimum.intValue();
		}
		return size;
	}

	public static int getIntProperty(DrwView v, int id) {
		StyledDrawer drawer = getState(v).drawer;
		return drawer == null ? 0 : ((Float) drawer.getLayoutParams(true).getAsOr(Integer.valueOf(id), 
				Float.class, Float.valueOf(0f))).intValue();
	}

	public final StyleHolder createState(int type, ViewDrawer d, KeyItem k) {
		CharSequence text = k == null ? null : k.label;
		Bitmap image = k == null ? null : k.getIcon();
		if (type == typeText) {
			if (text != null) {
				if (text.length() == 1 && text.charAt(0) > '\u2328') {
					type += 4000;
				}
				if (image != null && text.length() >= 3
						|| text.length() > 5) {
					type = longTextType;
				}
			}
		}
		if (image != null) {
			type += 1000;
		}
		// Each final code, marked variants included, gets its own cache entry.
		if (d == null) {
			d = getDrawer(type);
		}

		StyleHolder s = new StyleHolder();
		s.drawer = d;
		s.type = type;

		// The picture record is chosen by the key's bit 65536 and then marked with the key's
		// checked state.
		if (s.getPictureDrawer() != null && k != null) {
			int bits = k.isSet(65536) ? FlagSet.setIfMissing(0, 65536) : 0;
			s.pictureRecord = s.getPictureDrawer().findRecord(new FlagSet(bits));
			s.getPictureDrawer();
			PictureDrawer.setFlag(s.pictureRecord, k.isSet(KeyItem.flagChecked));
		}
		// Records exist only for a present icon with a bitmap drawer, or a present label;
		// drawContent skips missing ones.
		s.iconRecord = image != null && s.getBitmapDrawer() != null ? s
				.getBitmapDrawer().findRecord(image) : null;
		s.textRecord = text != null ? s.getTextDrawer().findRecord(text)
				: null;
		return s;
	}

	/**
	 * A DrwView passed in is detached from its parent and laid out again for reuse. Anything else,
	 * null included, yields a new view with a transparent background, and both cases get the tag.
	 */
	protected static DrwView obtainView(View v, Object tag) {
		DrwView result = null;
		if (v instanceof DrwView) {
			ViewUtils.removeFromParent(v);
			result = (DrwView) v;
			result.requestLayout();
		} else {
			result = new DrwView(App.getContext());
			result.setBackgroundColor(0);
		}
		result.setTag(tag);
		return result;
	}

	/**
	 * obtainView gets null here, so the result is always a new view, tagged with the key.
	 */
	public final DrwView createView(int type, ViewDrawer d, KeyItem k) {
		StyleHolder s = createState(type, d, k);
		DrwView v = obtainView(null, k);
		v.bind(this, s);
		return v;
	}

	/**
	 * Queues the picture, text and icon records on their drawers, then draws the tree at the given
	 * size. Bit 2 of keyState, set by onDraw for a pressed view, is copied into the picture
	 * record's flags. Nothing is drawn when the holder has no picture drawer.
	 */
	public static void drawContent(StyleHolder sh, int keyState, float width,
			float height, Canvas s) {
		PictureDrawer op = sh.getPictureDrawer();
		if (op != null) {
			if (sh.pictureRecord != null) {
				FlagSet flag = (FlagSet) sh.pictureRecord.value;
				flag.setFlag(2, FlagSet.hasBits(keyState, 2));
				op.addRecord(sh.pictureRecord);
			}
			if (sh.textRecord != null) {
				sh.getTextDrawer().addRecord(sh.textRecord);
			}
			if (sh.iconRecord != null) {
				sh.getBitmapDrawer().addRecord(sh.iconRecord);
			}
			sh.drawer.drawChildren(s, sh.drawer.paint, width, height);
		}
	}

	public void onDraw(DrwView v, Canvas s) {
		StyleHolder sh = (StyleHolder) v.holder;
		if (sh.type == typeDrawer) {
			sh.drawer.drawContent(s);
			return;
		}
		drawContent(sh, v.isPressed() ? 0b10 : 0, v.getWidth(), v.getHeight(), s);
	}

	public boolean isEnabled(DrwView v) {
		return true;
	}

	/**
	 * Ignores views without a StyleHolder; postInvalidate schedules the redraw from any thread.
	 */
	public static void setChecked(DrwView v, boolean checked) {
		if (v.holder instanceof StyleHolder) {
			StyleHolder sh = getState(v);
			sh.getPictureDrawer();
			PictureDrawer.setFlag(sh.pictureRecord, checked);
			v.postInvalidate();
		}
	}

	/**
	 * Creates the per-instance ParamCache on first use. It maps type codes to built drawers and is
	 * emptied by release.
	 */
	private PropertyList getDrawerCache() {
		FlagMap o = (FlagMap) getOr(
				Byte.valueOf(KeyboardDrawer.cacheKey),
				null);
		return o == null ? (FlagMap) putValue(
				Byte.valueOf(cacheKey), new ParamCache()).key : o;
	}

	private static int textButtonHeight = App.getRes()
			.getDimensionPixelSize(R.dimen.text_button_height);
	public static int menuButtonWidth = App.getRes()
			.getDimensionPixelSize(R.dimen.com_menu_button_width);
	private static int menuButtonFontSize = App.getRes()
			.getDimensionPixelSize(R.dimen.com_menu_button_font_size);
	public static final int voiceTableHalfHeight = App.getRes()
			.getDimensionPixelSize(R.dimen.voice_table_height)/2;

	/**
	 * Returns a default pixel size for a base type and a minimum or clamp key, or -1 for none;
	 * offset 4 sizes the width and 5 the height, as in onMeasure. Menus get keyHeight only as
	 * minimums. Toggles get at least three quarters of keyHeight: keyHeight 60 gives max(45,
	 * dp(40)). typeImage is matched before the below-100 branch, so it gets half the voice table
	 * height.
	 */
	public static int getButtonSize(int type, int key) {
		int size = -1;
		if (type == typeKey) {
			size = menuButtonWidth;
		} else if (type == typeWidget) {
			if (key == LayoutRules.minKeyOffset + 5
					|| key == LayoutRules.clampKeyOffset + 5) {
				size = textButtonHeight;
			} else if (key == LayoutRules.minKeyOffset + 4
					|| key == LayoutRules.clampKeyOffset + 4) {
				size = menuButtonWidth;
			}
		} else if (type == typeImage) {
			if (key == LayoutRules.minKeyOffset + 5
					|| key == LayoutRules.clampKeyOffset + 5) {
				size = voiceTableHalfHeight;
			}
		} else if (type < 100) {
			if (key == LayoutRules.minKeyOffset + 5
					|| key == LayoutRules.clampKeyOffset + 5) {
				size = JbKbdView.keyHeight;
			}
		} else if (type == typeMenu) {
			if (key == LayoutRules.minKeyOffset + 5
					|| key == LayoutRules.minKeyOffset + 4) {
				size = JbKbdView.keyHeight;
			}
		} else if (type == typeToggle) {
			if (key == LayoutRules.minKeyOffset + 5
					|| key == LayoutRules.clampKeyOffset + 5) {
				size = Math.max(JbKbdView.keyHeight * 3 / 4, App.dp(40));
			}
		}
		return size;
	}

	/**
	 * Types with both flagHasImage and flagNarrow reuse the imageless base drawer and cache it
	 * under their own code. The rest get a new tree: a frame with a PictureDrawer, a text label,
	 * an icon box when there is an image, and default sizes.
	 */
	private ViewDrawer getDrawer(int type) {
		ViewDrawer d = (ViewDrawer) getDrawerCache().getOr(Integer.valueOf(type), null);
		if (d != null) {
			return d;
		}
		FlagSet flags = new FlagSet(computeFlags(type));
		int tx = type;
		// Styling uses tx, the base type without markers, while the cache key stays the full type.
		if (type > 4000) {
			tx = type - 4000;
		}
		if (tx > 1000) {
			tx -= 1000;
		}
		if (flags.isSet(flagHasImage) && flags.isSet(flagNarrow)) {
			d = getDrawer(tx);
			getDrawerCache().putValue(Integer.valueOf(type), d);
			return d;
		}
		d = new ViewDrawer();
		d.getLayoutParams(true).setOffsets(0, 0, 100, 100);
		boolean h = flags.isSet(flagFixedHeight);
		KeyboardUtils.getDrawableCache();
		// Both shapes come from the skin's color pair, one for flagFixedHeight and one for its
		// opposite; single-state types keep no second shape.
		StyledShape drwa = KeyboardSkin.getColorPair(h).copyInto(new StyledShape());
		KeyboardUtils.getDrawableCache();
		StyledShape drwb = KeyboardSkin.getColorPair(!h).copyInto(
				new StyledShape());
		PictureDrawer pic = new PictureDrawer(drwa,
				flags.isSet(flagSingleState) ? null : drwb);
		pic.setFlagValue(1, true);
		if (flags.isSet(flagScrollRight)) {
			drwa.inset = App.dp(1);
			drwa.setRadius(0, 0);
			drwb.inset = App.dp(1);
			drwb.setRadius(0, 0);
		}
		// Toggles get an overlay: a contrast fill at alpha 68 over the whole frame, plus a color
		// array of the text color at alpha 153 and 51 followed by two zeros. The grey default
		// stays when the fill equals the tested value.
		if (flags.isSet(flagIndicator)) {
			int c = 0x66999999;
			if (drwa.fillColor != 0xbc614e) {
				c = Colors.contrast(drwa.fillColor);
			}
			StyledDrawer consts = new StyledDrawer().setColor(Colors.withAlpha(c, 68));
			consts.getLayoutParams(true).setOffsets(0, 0, 100, 100);

			DrawerMap drwc = new DrawerMap();
			drwc.putValue(2, consts);
			int ch = KeyboardUtils.getDrawableCache().getColor(h);

			drwc.putValue(1, Colors.arrayOf(Colors.withAlpha(ch, 153),
					Colors.withAlpha(ch, 51), 0, 0));
			pic.overlay.drawers.putValue(0, drwc);
		}
		final StyledDrawer drwframe = new StyledDrawer().setChild(pic);
		drwframe.getLayoutParams(true).setOffsets(0, 0, 100, 100);
		float fpadeffect = getPadding(flags.getBits(), true);
		float dpadeffect = getPadding(flags.getBits(), false);
		float gapeffect = getGap(flags.getBits());
		d.setChild(7, drwframe);
		PictureDrawer op = (PictureDrawer) drwframe
				.getContent(PictureDrawer.class);
		TextStyle consts = null;
		String fontname = "set_menu_font";
		// Decorated types other than typeBoth start from the main font with a per-group font
		// preference name; others use the skin's symbol parameters.
		if (flags.isSet(flagDecorated) && tx != typeBoth) {
			consts = KeyboardUtils.getDrawableCache().newDrawerParams();
			consts.loadFromPrefs("pMainFont");
			if (tx == typeText || tx == typeBoth) {
				fontname = AppPrefs.symbolsGroupName(2,
						"pref_table_font");
			} else if (tx == 1) {
				fontname = AppPrefs.symbolsGroupName(1,
						"pref_table_font");
			}
		} else {
			KeyboardUtils.getDrawableCache();
			consts = KeyboardSkin.createSymbolParams();
		}
		// A stored font preference overrides the default. When WordSetStore.decoratedFontSizeOnly is set,
		// decorated drawers keep only its size.
		if (fontname != null && AppPrefs.getString(fontname) != null) {
			consts.loadFromPrefs(fontname);
			if (flags.isSet(flagDecorated) && WordSetStore.decoratedFontSizeOnly) {
				consts = KeyboardUtils.getDrawableCache()
						.newDrawerParams()
						.setSize(consts.getSizeValue().intValue());
			}
		}
		if (flags.isSet(flagSymbols)) {
			consts.setStyle(0);
		}
		consts.setPoint(7, 7);
		int color = KeyboardUtils.getDrawableCache().getColor(
				flags.isSet(flagFixedHeight));
		// The second color comes from the opposite height flag, except for single-state types,
		// where both colors match.
		int legacyColor = flags.isSet(flagSingleState) ? color : KeyboardUtils
				.getDrawableCache().getColor(
						!flags.isSet(flagFixedHeight));
		op.setColors(color, legacyColor);
		StyledDrawer label = new StyledDrawer(Byte.valueOf((byte) 60),
				Integer.valueOf(color));
		// Long, both and image types get the menu font size, three lines and both colors at alpha
		// 187. Other decorated types break words, and symbol types add a one-pixel shadow in a
		// contrast color.
		if (flags.isSet(flagDecorated)) {
			if (tx == longTextType || tx == typeBoth
					|| tx == typeImage) {
				consts.setSize(menuButtonFontSize);
				op.setColors(Colors.withAlpha(color, 187),
						Colors.withAlpha(legacyColor, 187));
				consts.setMaxLines(3);
			} else {
				consts.enableFlag(TextStyle.wordBreak);
				if (flags.isSet(flagSymbols)) {
					int c = 0x999999;
					if (op.normalContent != null
							&& op.normalContent.fillColor != 0xbc614e) {
						c = Colors.contrast(op.normalContent.fillColor);
					}
					label.setShadowLayer(1, 1, 1, Colors.withAlpha(c, 187));
				}
			}
		} else {
			// These settings stack. Bordered types use the menu font size, and horizontal ones
			// move the text point. Scroll-right types wrap into two split lines, and light-off
			// types allow five lines at 0.9 line height, aligned by orientation.
			if (flags.isSet(flagBorder)) {
				consts.setLineAlign(7).setSize(menuButtonFontSize);
				if (flags.isSet(1)) {
					consts.setPoint(7, 0);
				}
			}
			if (flags.isSet(flagScrollRight)) {
				consts.setMaxLines(2).addFlags(true,
						new Integer[] { Integer.valueOf(TextStyle.splitInHalves
								| TextStyle.wordBreak) });
			}
			if (flags.isSet(flagLightOff)) {
				consts.enableFlag(TextStyle.wordBreak);
				consts.enableFlag(TextStyle.maxSize);
				consts.setMaxLines(5).putValue(Byte.valueOf(TextStyle.lineHeightKey),
						Float.valueOf(0.9f));
				if (flags.isSet(flagHorizontal)) {
					consts.setPoint(7, 0).setLineAlign(0);
				} else {
					consts.setPoint(1, 7).setLineAlign(7);
				}
			}
		}
		if (flags.isSet(flagSingleLine)) {
			consts.enableFlag(TextStyle.maxSize);
		}
		// The label is padded inside the frame on every side, with an extra inset on side 2 for
		// horizontal types and side 3 otherwise.
		TextDrawer tdraw = new TextDrawer(consts);
		tdraw.delegate = op;
		label.setChild(tdraw);
		int side = flags.isSet(flagHorizontal) ? 2 : 3;
		label.getLayoutParams(true).setSides(fpadeffect, dpadeffect,
				fpadeffect, dpadeffect).setRelSide(side, KeyboardSkin.inset)
				.setAllRules(drwframe, 0f);
		// The icon box sits inside the frame, padded on the side opposite the label's inset.
		// Decorated types tie its main-side edge to the frame, while others use getMargin as a
		// percentage. The label then keeps a gap from the icon and depends on it.
		if (flags.isSet(flagHasImage)) {
			final StyledDrawer drwiconbox = d.getChildAt(10);
			BitmapDrawer icon = new BitmapDrawer();
			icon.delegate = op;
			StyledDrawer drwicon = drwiconbox.setChild(icon);
			float pad = LayoutRules.isVerticalSide(side) ? dpadeffect
					: fpadeffect;
			LayoutRules iconrules = drwicon
					.getLayoutParams(true)
					.setAllRules(drwframe, 0f)
					.setRelSide(LayoutRules.oppositeSide(side), pad);
			if (flags.isSet(flagDecorated)) {
				iconrules.dependency(side).apply(side, drwframe);
			} else {
				iconrules.dependency(side)
						.setPercent(getMargin(flags.getBits()))
						.apply(0, drwframe);
			}
			label.getLayoutParams(true)
					.setRelSide(LayoutRules.oppositeSide(side),
							gapeffect).addRule(side, drwicon, 0f);
		}
		d.setChild(9, label);
		d.setParam((byte) 6, Integer.valueOf(flags.getBits()));
		LayoutRules params2 = d.getLayoutParams(true);

		// Default sizes go under both minimum and clamp keys, and a -1 leaves a key unset. Passing
		// tx lets marked variants share base sizes.
		int key = LayoutRules.minKeyOffset + 4;
		if (key > 0) {
			int size = getButtonSize(tx, key);
			if (size >= 0) {
				params2.setValue(key, size);
			}
		}
		key = LayoutRules.minKeyOffset + 5;
		if (key > 0) {
			int size = getButtonSize(tx, key);
			if (size >= 0) {
				params2.setValue(key, size);
			}
		}

		key = LayoutRules.clampKeyOffset + 4;
		if (key > 0) {
			int size = getButtonSize(tx, key);
			if (size >= 0) {
				params2.setValue(key, size);
			}
		}
		key = LayoutRules.clampKeyOffset + 5;
		if (key > 0) {
			int size = getButtonSize(tx, key);
			if (size >= 0) {
				params2.setValue(key, size);
			}
		}

		// Only widget drawers get a debug name, and only while logging; image variants end in
		// _IMG.
		if (DebugLog.isLogging()) {
			if (tx == typeWidget) {
				DebugLog l = DebugLog.getLogger(getClass(), "ID_");
				d.setText(TextBuilder
						.ofText("DRW_WIDGET_")
						.noSpaces()
						.appendText(
								(CharSequence) l.formatNumber(Integer.valueOf(tx)))
						.appendIfNotEmpty(
								flags.isSet(flagHasImage) ? "_IMG"
										: null)
						.build());
			}
		}
		getDrawerCache().putValue(Integer.valueOf(type), d);
		return d;
	}

	/**
	 * Replaces the label text, and the icon only when it differs by reference, then invalidates
	 * the tree. Views without a holder or drawer are ignored.
	 */
	public static void setLabel(DrwView v, String label, Bitmap icon) {
		StyleHolder state = getState(v);
		if (state != null && state.drawer != null) {
			StyledDrawer textbox = state.drawer.getChildAt(9);
			textbox.getOr(Byte.valueOf((byte) 9), null);
			textbox.asText(label);

			StyledDrawer iconbox = state.drawer.getChildAt(10);
			if (iconbox.state.content != icon) {
				iconbox.setContent(icon);
			}
			state.drawer.invalidate(true);
		}
	}

	/**
	 * Child 7 is a dark translucent fill and child 8 a 2 dp outline, both inset by half the stroke
	 * so the line stays inside. Child 9 is white text and child 10 an empty icon, both spanning
	 * offsets 10 to 90.
	 */
	public static ViewDrawer styleDrawer(ViewDrawer d, TextStyle textstyle) {
		if (d == null) {
			d = new ViewDrawer();
		}
		LinesDrawer lines = new LinesDrawer(Colors.defaultColor())
				.setStroke((float) App.dp(2));

		d.getChildAt(7).setType((byte) 1)
				.setParam((byte) 60, Integer.valueOf(0xBB333333))
				.setStyle(Paint.Style.FILL)
				.getLayoutParams(true)
				.setOffsets(0, 0, 100, 100)
				.setAll(lines.getStrokeWidth() / 2);

		d.getChildren().putValue(8, lines);

		lines.setInset(lines.getStrokeWidth() / 2).getLayoutParams(true)
				.setOffsets(0, 0, 100, 100).setAll(lines.getStrokeWidth() / 2);

		StyledDrawer texts = d.getChildAt(9).setParam((byte) 60,
				0xffffffff).setTextWith(textstyle, (CharSequence) null);
		StyledDrawer icon = d.getChildAt(10).setBitmap((Bitmap) null).setParam(
				(byte) 69, android.support.v4.app.f.c(-1));

		texts.getLayoutParams(true).setOffsets(10, 10, 90, 90);
		icon.getLayoutParams(true).setOffsets(10, 10, 90, 90);

		return d;
	}
	
	/**
	 * The background and outline both take the caller's rules, so they share one set of bounds.
	 */
	public static ViewDrawer buildWidget(ViewDrawer d, LayoutRules rules) {
		ViewDrawer params = styleDrawer(d, 
				new TextStyle().setSize(120).setPoint(7, 3));
		params.getChildAt(7).setLayout(rules);
		LinesDrawer lines = (LinesDrawer)params.getChild(8, LinesDrawer.class);
		lines.setLayout(rules);
		params.getChildAt(9).getContent(TextStyle.class);
		return params;
	}
}
