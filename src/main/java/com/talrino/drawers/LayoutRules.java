package com.talrino.drawers;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import com.talrino.JbakKeyboare.KeyboardSkin;
import com.talrino.util.CopyableFlagMap;
import com.talrino.util.DebugLog;
import com.talrino.util.FlagSet;
import com.talrino.util.FloatPool;
import com.talrino.util.Pair;
import com.talrino.util.PropertyList;
import com.talrino.util.TextBuilder;

/**
 * Keys 0-5 are left, top, right, bottom, width and height; key -1 holds the dependency list and
 * key -2 the change mask. Per-side minimum, maximum, offset and percent values are stored at
 * minKeyOffset, clampKeyOffset, dimKeyBase and pixelUnit plus the side.
 */
public class LayoutRules extends CopyableFlagMap {

    private static int dirtyFlag = FlagSet.shiftAndGet(32768);
    private static int updateFlag = FlagSet.nextFlag();
    public static final int minKeyOffset = FlagSet.shiftAndGet(50);
    public static final int clampKeyOffset = FlagSet.nextFlag();
    private static int dimKeyBase = FlagSet.nextFlag();
    static {
        FlagSet.nextFlag(); // unused flag slot
    }
    public static final int percentUnit = FlagSet.nextFlag();
    public static final int pixelUnit = FlagSet.nextFlag();
    private static int typeMask = FlagSet.current();    // Highest unit flag, used by unitOf()

    public LayoutRules() {
        super(false);
    }

    /**
     * Scales dpValue by the display dimension and truncates. With toEven a positive odd result is
     * raised by one, e.g. 2.5 × 3 = 7.5 → 7 → 8; a negative odd result has remainder -1 and stays
     * odd.
     */
    public static int toPixels(Context context, boolean horizontal, float dpValue, boolean toEven) {
        float rw = KeyboardSkin.getDisplayDimension(context, horizontal);
        int px = (int) (rw * dpValue);
        if (toEven) {
            int mod2 = px % 2;
            if (mod2 > 0) px += 1;
        }
        return px;
    }


    /**
     * Sets one of the 4 sides of the given RectF to the given float value
     *
     * @param side      0=left, 1=top, 2=right, 3=bottom
     * @param rectValue if side=0 then rect.left=value, if side=2 then rect.right=value, and so on
     * @param rect      the RectF to be changed
     */
    public static void setSide(int side, float rectValue, RectF rect)    // 0=left, 1=top, 2=right, 3=bottom
    {
        // A null rect is ignored, and a side outside 0-3 leaves the rect unchanged.
        if (rect == null) return;
        switch (side) {
            case 0:
                rect.left = rectValue;
                break;

            case 1:
                rect.top = rectValue;
                break;

            case 2:
                rect.right = rectValue;
                break;

            case 3:
                rect.bottom = rectValue;
        }
    }

    /**
     * Retrieves the float value of one of the 4 sides of a rect
     *
     * @param side 0=left, 1=top, 2=right, 3=bottom
     * @param rect the RectF contining the values
     * @return the resolved value
     * @see #setSide
     */
    public static float getSide(int side, RectF rect)    // 0=left, 1=top, 2=right, 3=bottom
    {
        return getSideOf(side, rect);
    }

    /**
     * Sets the offsets of all 4 sides to the same value
     *
     * @param value the value to set
     * @return this object
     */
    public final LayoutRules setAll(float value)    // Sets for each of the 4 sides
    {
        return setSides(value, value, value, value);
    }

    //-----------------------------------------------------------------

    /**
     * Sets the offsets of all 4 sides of the layout to the respective given float values.
     *
     * @param left
     * @param top
     * @param right
     * @param bottom
     * @return this object
     */
    public final LayoutRules setSides(float left, float top, float right, float bottom) {
        // Offsets occupy four consecutive keys from dimKeyBase, in left, top, right, bottom order.
        int k = dimKeyBase;
        return setValue(k, left).setValue(k + 1, top).setValue(k + 2, right).setValue(k + 3, bottom);
    }

    //-----------------------------------------------------------------

    /**
     * Sets the offset of one of the 4 sides (Left, Top, Right, Bottom) to a given float value
     *
     * @param sideType the type of side to set: 0=Left, 1=Top, 2=Right, 3=Bottom
     * @param value    the float value to be set to the corresponding side
     * @return this object
     */
    public final LayoutRules setRelSide(int sideType, float value) {
        return setValue(dimKeyBase + sideType, value);
    }

    public final LayoutRules setValue(int key, Object value) {
        // Numbers are stored as Float so the Float-typed reads in getValue and computeSide find
        // them; an Integer 3 becomes 3.0f.
        if ((value instanceof Number) && !(value instanceof Float))
            value = ((Number) value).floatValue();
        putValue(key, value);
        // While dependencies exist, changing a side that a dependency listens on records that
        // side's bit under key -2 and marks the rules dirty, so the next read pushes the new
        // value.
        if (isFlagSet(updateFlag)) {
            boolean isSide = key >= 0 && key <= 5;
            if (isSide) {
                final PropertyList list = getRuleList(false);
                if (list != null && list.findEntry(key) != null) {
                    int bits = getInt(-2, 0);
                    int flag = bitFor(key);
                    if (!FlagSet.hasBits(bits, flag)) putValue(-2, bits + flag);
                    setFlagValue(dirtyFlag, true);
                }
            }
        }
        return this;
    }

    /**
     * Determinss if the given bit mask contains a specific set bit.
     *
     * @param bits     the bit mask
     * @param sideType Left, Top, Right, Bottom, Width (4), or Height (5)
     * @return true if the bit is set, otherwise false
     * @see #bitFor
     */
    public static boolean hasFlag(int bits, int sideType) {
        return FlagSet.hasBits(bits, bitFor(sideType));
    }

    /**
     * Return a flag corresponding to the given rule type identifier. This flag is set by updated values of the rule, so that next iteration of dirty update will expect this.
     *
     * @return a bit-mask containing the corresponding flag
     */
    public static int bitFor(int ruleType) {
        // One bit per side: left 1, top 2, right 4, bottom 8, width 16, height 32.
        return 1 << ruleType;
    }

    public final void addDependency(int forSide, LayoutDependency dependency) {
        // A null dependency is ignored.
        if (dependency == null) return;
        PropertyList list = getRuleList(true);
        final LayoutRules refPoint = dependency.owner;  // The object whose side is updated by the dependency
        PropertyList existing = getRuleList(true);
        if (existing != null) {
            // A negative forSide drops every registered dependency. Otherwise an entry for the
            // same side and owner is replaced, so each owner keeps at most one per side.
            for (int i = existing.size() - 1; i >= 0; --i) {
                Pair entry = existing.getEntry(i);
                if (forSide < 0 || (forSide == (Integer) entry.value && ((LayoutDependency) entry.key).owner == refPoint))
                    existing.removeAt(i);
            }
            setFlagValue(updateFlag, !existing.isEmpty());
        }
        list.put(forSide, dependency);
        // Once added to the list,first the dependency pack must be updated explicitly to its current state
        float referValue = getValue(forSide, true);
        // The new dependency receives the current resolved value at once, but only when it is
        // positive; a zero side reaches it only after a later change.
        if (referValue > 0) dependency.update(referValue);
        setFlagValue(updateFlag, !list.isEmpty());
    }

    /**
     * Returns the list of rules associated with this object, and optionally creates it if one does not exist.
     *
     * @param create true to create a new pack if one does not exist, otherwise false
     * @return the list of rules associated with this object; null if none exists and {@code create} is false
     */
    private PropertyList getRuleList(boolean create) {
        PropertyList pack;
        if (create) {
            // The dependency list lives under key -1 and is created on first request.
            pack = (PropertyList) getAs(-1, PropertyList.class);
            if (pack == null) pack = (PropertyList) (putValue(-1, new PropertyList())).key;
        } else pack = (PropertyList) getAs(-1, PropertyList.class);
        return pack;
    }

    /**
     * matchSide is the size key (4 or 5) and targetSide the far edge (2 or 3). A size of zero or
     * less returns 0 without touching any side. The size is clamped by its own minimum, then
     * maximum, so the maximum wins.
     */
    private Float computeSide(int matchSide, int targetSide) {    // Resolve a single dimension (left + right or top + bottom)
        float refTarget = getFloat(matchSide); // The value to which an relative offset is applied
        if (refTarget <= 0) return 0f;
        refTarget = Math.max(refTarget, getFloat(minKeyOffset + matchSide));
        refTarget = Math.min(refTarget, (Float) getAsOr(clampKeyOffset + matchSide, Float.class, refTarget));
        // reftarget is now the final size (width or height)
        float actual;
        Float targetValue = getFloat(targetSide);
        if (targetValue > 0) {   // (typically) Right or Bottom would be set, and Left or Top will be adjusted
            actual = targetValue - refTarget;
            setValue(oppositeSide(targetSide), actual);
        } else {
            // Far edge unset: it becomes the near edge plus the size, e.g. left 10 with width 30
            // gives right 40.
            actual = refTarget + getFloat(oppositeSide(targetSide));
            setValue(targetSide, actual);
        }
        return actual;
    }

    private boolean recompute() {
        if (isFlagSet(dirtyFlag)) {
            // Width and height are applied before listeners are notified, so they see the
            // recomputed right and bottom.
            computeSide(4, 2);
            computeSide(5, 3);
            // The flag is cleared after recomputing, which sets it again for a side a dependency
            // listens on, because the getValue calls below re-enter this method and must return
            // at once rather than recurse.
            setFlagValue(dirtyFlag, false);
            if (isFlagSet(updateFlag)) {
                final Integer changeBits = getInt(-2, 0);
                final PropertyList list = getRuleList(false);
                Float side = null;
                Integer matchSide = -1;
                // The resolved value is fetched once per run of consecutive entries for the same
                // side; sides without a change bit are skipped.
                for (Pair entry : (Iterable<Pair>) list) {
                    if (!((Integer) entry.value).equals(matchSide)) {
                        matchSide = (Integer) entry.value;
                        if (FlagSet.hasBits(changeBits, bitFor(matchSide))) side = getValue(matchSide, true);
                        else side = null;
                    }
                    if (side != null) {
                        ((LayoutDependency) entry.key).update(side);
                    }
                }

                // All pending change bits are cleared once every listener has been updated.
                putValue(-2, 0);
            }
            // True means a recompute ran.
            return true;
        }
        return false;
    }

    /**
     * Returns the value of a side of the layout
     *
     * @param ruleType Left or 0, Top or 1, Right or 2, Bottom or 3, Width or 4, Height or 5
     * @return the amount of the size of the side, in float
     */
    public final Float getResolved(int ruleType) {
        return getValue(ruleType, true);
    }

    /**
     * Returns the value of a side of the layout. If the side is 4 (Width) or 5 (Height), the return value is the difference between Right and Left (or Bottom and Top, respectively). For the sides 0=Left, 1=Top, 2=Right, 3=Bottom the stored value, limited by its minimum and maximum, is returned;
     * if {@code resolve} is true, the offset of the side is applied to it.
     *
     * @param ruleType the side to be returned
     * @param resolve  if true, then apply the offset of the side; otherwise return the stored value
     * @return the size or positional value
     */
    public final Float getValue(int ruleType, boolean resolve) {
        // Pending width, height and dependency updates are applied before any value is read.
        recompute();
        if (ruleType == 4) // Width
        {
            return (getValue(2, resolve) - getValue(0, resolve));
        } else if (ruleType == 5) // Height
        {
            return (getValue(3, resolve) - getValue(1, resolve));
        } else {
            Float refValue = getFloat(ruleType);
            // A negative stored value reads as 0 and skips the minimum. Otherwise the minimum is
            // applied first and then the maximum, so the maximum wins when they conflict.
            if (refValue == null || refValue < 0) refValue = 0f;
            else {
                Float minValue = (Float) getAsOr(minKeyOffset + ruleType, Float.class, null);
                float value = minValue == null ? refValue : Math.max(minValue, refValue);
                Float maxValue = (Float) getAsOr(clampKeyOffset + ruleType, Float.class, null);
                value = maxValue == null ? value : Math.min(maxValue, value);
                refValue = value;
            }
            if (!resolve) return refValue;
            float offset = getFloat(dimKeyBase + ruleType);
            // isHorizontalSide is true for 0 and 1, so offsets move left and top inward by adding
            // and right and bottom by subtracting: left 10 with offset 2 gives 12, right 100 with
            // offset 2 gives 98.
            return isHorizontalSide(ruleType) ? offset + refValue : refValue - offset;
        }
    }

    public final RectF toRect(RectF dest, boolean resolve) {
        // A null dest is replaced by a new RectF.
        if (dest == null) dest = new RectF();
        dest.set(getValue(0, resolve), getValue(1, resolve), getValue(2, resolve), getValue(3, resolve));
        return dest;
    }

    public final LayoutRules setSideOffset(int ofSide, float value) {
        // Percent positions are stored at pixelUnit + side; layout() turns them into absolute side
        // values.
        return setValue(pixelUnit + ofSide, value);
    }

    public final LayoutRules setOffsets(float left, float top, float right, float bottom) {
        return setSideOffset(0, left).setSideOffset(1, top).setSideOffset(2, right).setSideOffset(3, bottom);
    }

    public static final PointF toPoint(int xSide, int ySide, RectF rect) {
        return new PointF(getSideOf(xSide, rect), getSideOf(ySide, rect));
    }

    public static final float getSideOf(int side, RectF rect) {
        float refValue = 0;
        if (rect != null) {
            // Sides 4 and 5 give width and height; a null rect or any other side gives 0.
            if (side == 4) refValue = rect.width();
            else if (side == 5) refValue = rect.height();
            else if (side == 2) refValue = rect.right;
            else if (side == 1) refValue = rect.top;
            else if (side == 0) refValue = rect.left;
            else if (side == 3) refValue = rect.bottom;
        }
        return refValue;
    }

    public static boolean isVerticalSide(int side) {
        // Only the remainder modulo 100 is tested, so 103 counts as side 3.
        side = side % 100;
        return side == 1 || side == 3 || side == 5;
    }

    public static boolean isHorizontalSide(int side) {
        side = side % 100;
        // True for sides 0 and 1. This decides the offset sign in getValue and the percent sign in
        // setAllRules.
        return side == 1 || side == 0;
    }

    public static int oppositeSide(int side) {
        // Swaps 0 with 2 and 1 with 3; any other value, such as 4 or 5, is returned unchanged.
        if (side == 0 || side == 1) side = side + 2;
        else if (side == 2 || side == 3) side = side - 2;
        return side;
    }

    public static float resolvePosition(float precent, RectF target, boolean isX) {
        // Measures from left or top by a percent of width or height: rect 10..110 with 25 gives
        // 35.
        return isX ? getSideOf(0, target) + (getSideOf(4, target) * precent / 100) : getSideOf(1, target) + (getSideOf(5, target) * precent / 100);
    }

    public final void layout(float left, float top, float right, float bottom) {
        // The rect comes from FloatPool and is released at the end, so no reference to it may be
        // kept.
        RectF rect = FloatPool.obtain(RectF.class);
        rect.set(left, top, right, bottom);
        Pair entry;
        int key;
        for (int i = 0, count = size(); i < count; ++i) {
            entry = getEntry(i);
            if (entry == null) continue;
            key = (Integer) entry.value;
            // Keys -1 and -2 hold the dependency list and change mask, not positions.
            if (key < 0) continue;
            int unit = unitOf(key);
            if (unit == pixelUnit) {
                // The percent stored under a pixelUnit key becomes an absolute value at the same
                // key without its unit.
                setValue(key - unit, resolvePosition((Float) entry.getAs(Float.class), rect, !isVerticalSide(key % 100)));
            }
        }
        // Forcing dirty makes width, height and dependencies recompute even when no side changed.
        setFlagValue(dirtyFlag, true);
        recompute();
        FloatPool.release(rect);
    }

    public static LayoutRules fromObject(Object source) {
        // Returns null for anything other than LayoutRules or StyledDrawer.
        return source instanceof LayoutRules ? (LayoutRules) source : source instanceof StyledDrawer ? ((StyledDrawer) source).getLayoutParams(true) : null;
    }

    private Float getFloat(int key) {
        // A missing value reads as 0.
        return (Float) getAsOr(key, Float.class, 0f);
    }

    public static final float toDp(Context context, boolean horizontal, float pixelValue) {
        float rw = KeyboardSkin.getDisplayDimension(context, horizontal);
        // Inverse of toPixels, without truncation or even rounding.
        return pixelValue / rw;
    }

    private static int unitOf(int data) {
        int filter = typeMask;
        while (data < filter && filter > 0) filter = filter > 100 ? filter / 2 : 0;
        return filter;
    }

    public static TextBuilder appendRule(TextBuilder dest, int key, Object value, DebugLog log) {
        // Peels unit bases off the key until none remains, writing '%' for pixelUnit and the unit
        // number plus '_' for others, then the bare key and '=value'.
        for (; ; ) {
            int unit = unitOf(key);
            if (unit <= 0) break;
            key -= unit;
            if (unit == pixelUnit) {
                dest.appendChar('%');
            } else {
                dest.appendText(log.formatNumber(unit)).appendChar('_');
            }
        }
        dest.appendText(log.formatNumber(key));
        if (value != null) {
            dest.appendChar('=').appendText(DebugLog.valueToString(value));
        }
        return dest;
    }

    @Override
    public String toString() {
        DebugLog logger = DebugLog.getLogger(LayoutRules.class, (String) null, (Object) null);
        TextBuilder text = new TextBuilder().noSpaces();
        int unit = -1;
        int changeMask = getInt(-2, 0);
        // Changed sides are listed as CH followed by '_' and each side number.
        if (changeMask > 0) {

            for (int i = 0; i <= 5; ++i) {
                if (FlagSet.hasBits(changeMask, bitFor(i))) {
                    if (text.isEmpty()) text.appendText("CH");
                    text.appendChar('_').appendText(logger.formatNumber(i));
                }
            }
        }
        // Entries are walked last to first and grouped by unit inside '<' and '>'. A group
        // restarts whenever the unit changes, so non-adjacent keys of one unit form separate
        // groups.
        for (int i = size() - 1; i >= 0; --i) {
            Pair entry = getEntry(i);
            if ((Integer) entry.value < 0) continue;
            int key = (Integer) entry.value;
            if (unitOf(key) != unit) {
                if (unit >= 0) text.appendChar('>').appendChar(',');
                unit = unitOf(key);
                if (unit == pixelUnit) text.appendChar('%');
                else if (unit > 0) text.appendText(logger.formatNumber(unit));
                text.appendChar('<');
            } else {
                text.appendChar(',');
            }
            appendRule(text, key % 100, entry.key, logger);
        }
        if (unit >= 0) text.appendChar('>');
        if (isFlagSet(updateFlag)) {
            text.appendText("Dep:").appendText(getRuleList(false).toString());
        }
        if (text.length() > 0) {
            text.insertAt(0, "Pos(");
            text.appendChar(')');
        }
        return text.toString();
    }

    /**
     * Returns a new LayoutDependency object, wchis represents a possible dependency o nthis object for the given {@code side}.
     *
     * @param side Left, Top, Right, Bottom, Width (4), or Height (5)
     * @return a new LayoutDependency representing the submitted values
     * @see LayoutDependency
     */
    public final LayoutDependency dependency(int side) {
        // Not registered until apply() is called on it.
        return new LayoutDependency(this, side);
    }

    public final LayoutRules addRule(int targetSide, Object target, float targetPercent) {
        // This object's opposite side follows targetSide of target. With percentUnit the percent
        // is added rather than scaled: target right 100 and 5 give this left 105.
        int typeSide = oppositeSide(targetSide);
        LayoutDependency dep = new LayoutDependency(this, typeSide, percentUnit, targetPercent);
        dep.apply(targetSide, target);
        return this;
    }

    public final LayoutRules setAllRules(Object target, Float percent) {
        for (int i = 0; i <= 3; ++i) {
            // Left and top get +percent and right and bottom -percent, so each side follows the
            // same side of target inset: 4 on 0..100 gives 4..96.
            Float sidePercent = isHorizontalSide(i) ? percent : 0f - percent;
            LayoutDependency dep = new LayoutDependency(this, i, percentUnit, sidePercent);
            dep.apply(i, target);

        }
        return this;
    }

    public static float computeAligned(int side, RectF keyBorder, float width, int align) {
        float x;
        if (side == 0 || side == 1) {
            // Near edges align directly; far edges are the aligned near edge plus width. For
            // border 0..100, width 20 and centered, left gives 40 and right 60.
            x = applyAlign(getSideOf(side, keyBorder), getSideOf(side == 0 ? 4 : 5, keyBorder), width, align);
        } else {
            x = computeAligned(oppositeSide(side), keyBorder, width, align) + width;
        }
        return x;
    }

    public static float applyAlign(float start, float size, float width, int align) {
        // 7 centers, 2 and 3 align to the end; any other value keeps start.
        switch (align) {
            case 7:    // centered
                start += (size / 2) - (width / 2);
                break;

            case 3:    // aligned to the end
            case 2:
                start = (start + size) - width;
        }
        return start;
    }
}
