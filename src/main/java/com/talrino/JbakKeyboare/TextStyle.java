/*
 * Keeps text attributes in the byte-keyed map of FlagMap and layout options in its flag bits.
 * Setters store boxed values and return this for chaining, and getters supply a default when a key
 * is absent. The values become a Typeface applied to a Paint or TextView, and they round-trip
 * through a prefs string of size, style and typeface.
 */
package com.talrino.JbakKeyboare;

import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

import com.talrino.util.FlagMap;
import com.talrino.util.Pair;

/**
 * Text parameters: size, style bits (1 bold, 2 italic), typeface, alignment point, line count and
 * the flags read by TextLayout. Stored in prefs as "size,style,typeface".
 */
public class TextStyle extends FlagMap
{
	/**
	 * Distinct powers of two, so several options combine in one flag word.
	 */
	public static final int wordBreak = 1;
	public static final int maxSize = 2;
	public static final int splitInHalves = 4;
	public static final int fixedHeight = 8;
	public static final int POPUP_OPTION = 16;

	/**
	 * Map keys: each attribute has its own byte, so its entry never collides with another's.
	 */
	private static final byte sizeKey = 1;
	private static final byte styleKey = 2;
	private static final byte typefaceKey = 3;
	public static final byte positionKey = 4;
	private static final byte maxLinesKey = 5;
	public static final byte lineAlignKey = 6;
	/** Line height factor, a Float. */
	public static final byte lineHeightKey = 7;
	/** The TextLayout cached for this style. */
	public static final byte layoutKey = 8;

	/** Typefaces in the order of R.array.array_fonts. */
	private static final Typeface[] typefaces = { Typeface.DEFAULT, Typeface.SANS_SERIF, Typeface.SERIF, Typeface.MONOSPACE };

	public TextStyle()
	{
	}

	public TextStyle(TextStyle from)
	{
		for (Pair p : (Iterable<Pair>) from)
			putValue(p.value, p.key);
		// The flag bits are copied as one value, besides the map entries.
		getFlags().setBits(from.getFlags().getBits());
	}

	public static int typefaceToIndex(int typeface)
	{
		// Out-of-range values fall back to 0, Typeface.DEFAULT: 4 or -1 gives 0, while 2 gives
		// SERIF.
		return typeface >= 0 && typeface < typefaces.length ? typeface : 0;
	}

	/** The default font of a font pref key. */
	public static TextStyle fontForKey(String key)
	{
		// pMainFont and pAcFont share the main parameters, and any key not named here gets the
		// symbol parameters.
		if ("pMainFont".equals(key) || "pAcFont".equals(key))
			return KeyboardSkin.createMainParams();
		if ("pSecondFont".equals(key))
			return KeyboardSkin.createTopParams();
		return KeyboardSkin.createSymbolParams();
	}

	/** Scales width by height down, keeping the ratio, so that it fits in bounds. */
	public static PointF fitSize(RectF bounds, float width, float height)
	{
		float scale = 1f;
		// The scale is capped at 1, so text only shrinks. With bounds 100x50 and a size of 200x50,
		// the scale is min(0.5, 1) = 0.5, giving 100x25. A zero or negative side leaves the size
		// unchanged.
		if (width > 0 && height > 0)
			scale = Math.min(1f, Math.min(bounds.width() / width, bounds.height() / height));
		return new PointF(width * scale, height * scale);
	}

	public final TextStyle setSize(int size)
	{
		putValue(Byte.valueOf(sizeKey), Integer.valueOf(size));
		return this;
	}

	public final Integer getSizeValue()
	{
		// An absent size reads as 0.
		return getInt(Byte.valueOf(sizeKey), 0);
	}

	public final float getSize()
	{
		return getSizeValue().floatValue();
	}

	public final TextStyle setStyle(int style)
	{
		putValue(Byte.valueOf(styleKey), Integer.valueOf(style));
		return this;
	}

	public final int getStyle()
	{
		return getInt(Byte.valueOf(styleKey), 0);
	}

	public final TextStyle setTypeface(int typeface)
	{
		putValue(Byte.valueOf(typefaceKey), Integer.valueOf(typeface));
		return this;
	}

	public final int getTypeface()
	{
		return getInt(Byte.valueOf(typefaceKey), 0);
	}

	/** h and v are alignments as LayoutRules.computeAligned takes them (7 centre). */
	public final TextStyle setPoint(int h, int v)
	{
		putValue(Byte.valueOf(positionKey), new Point(h, v));
		return this;
	}

	public final Point getPoint(byte key)
	{
		return (Point) getOr(Byte.valueOf(key), null);
	}

	public final int getPointX()
	{
		Point p = getPoint(positionKey);
		// Without a stored point, the horizontal alignment is 7.
		return p == null ? 7 : p.x;
	}

	/** The most lines the text is broken into. */
	public final TextStyle setMaxLines(int lines)
	{
		putValue(Byte.valueOf(maxLinesKey), Integer.valueOf(lines));
		return this;
	}

	public final int getMaxLines()
	{
		// One line when none is set.
		return getInt(Byte.valueOf(maxLinesKey), 1);
	}

	/** The alignment of each line within the text block. */
	public final TextStyle setLineAlign(int align)
	{
		putValue(Byte.valueOf(lineAlignKey), Integer.valueOf(align));
		return this;
	}

	private Typeface createTypeface()
	{
		// Only the two low style bits reach Typeface.create, giving NORMAL, BOLD, ITALIC or
		// BOLD_ITALIC for 0 to 3.
		return Typeface.create(typefaces[typefaceToIndex(getTypeface())], getStyle() & 3);
	}

	public final void applyToPaint(Paint paint, boolean withSize)
	{
		paint.setTypeface(createTypeface());
		if (withSize)
			paint.setTextSize(getSize());
	}

	public final TextPaint getTextPaint()
	{
		TextPaint paint = android.support.v4.app.f.h();
		applyToPaint(paint, true);
		return paint;
	}

	public final void applyTo(TextView view)
	{
		view.setTypeface(createTypeface());
		// The size is taken in raw pixels, not scaled by the system font-size setting.
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize());
	}

	/** Returns false when the prefs hold no font under key. */
	public final boolean loadFromPrefs(String key)
	{
		String value = AppPrefs.getOrOpenPrefs().getString(key, null);
		String[] parts = value == null ? null : value.split(",");
		// Parts beyond the third are ignored.
		if (parts == null || parts.length < 3)
			return false;
		try
		{
			// Parsing stops at the first bad number, but the earlier setters stay applied:
			// "20,x,1" stores size 20 and then returns false.
			setSize(Integer.parseInt(parts[0]));
			setStyle(Integer.parseInt(parts[1]));
			setTypeface(Integer.parseInt(parts[2]));
		}
		catch (NumberFormatException e)
		{
			return false;
		}
		return true;
	}

	public final void save(SharedPreferences prefs, String key)
	{
		// Writes a string such as 18,1,0; the Integer size keeps the decimal point out, which
		// parseInt in loadFromPrefs needs. apply() stores asynchronously.
		prefs.edit().putString(key, getSizeValue() + "," + getStyle() + "," + getTypeface()).apply();
	}
}
