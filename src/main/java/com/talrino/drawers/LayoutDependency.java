package com.talrino.drawers;

import com.talrino.util.DebugLog;
import com.talrino.util.TextBuilder;

/**
 * This class represents a dependency of a side of one LayoutRules instance on a side of another.
 * The referenced object keeps the dependency and updates the owner's side whenever its own side changes.
 *
 * @see LayoutRules
 */
public final class LayoutDependency {
    /**
     * owner is the LayoutRules whose side this dependency writes; the list holding it belongs to
     * the target.
     */
    final LayoutRules owner;
    private int side;
    private int unit;
    /**
     * Within this class, target is only read by toString.
     */
    private int target;
    private float percent;

    private LayoutDependency(LayoutRules owner) {
        this.owner = owner;
        side = 0;
        unit = -1;
        target = -1;
        percent = 0f;
    }

    /**
     * Initializes a new dependency between two sides
     *
     * @param owner   the object whose side is updated by this dependency
     * @param side    Left, Top, Right, Bottom, Width, or Height
     * @param unit    the unit of value used in this dependency pack
     * @param percent the value (offset or percentage, depending on the unit) which will be used to update the dependent entry
     */
    public LayoutDependency(LayoutRules owner, int side, int unit, float percent) {
        this(owner);
        this.side = side;
        this.unit = unit;
        this.percent = percent;
    }

    /**
     * Returns a new LayoutDependency for the given {@code side}, and a percent of 0
     *
     * @param owner the object whose side is updated by this dependency
     * @param side  0=left, 1=top, 2=right, 3=bottom
     */
    public LayoutDependency(LayoutRules owner, int side) {
        this(owner, side, LayoutRules.percentUnit, 0f);
    }

    /**
     * Sets the percentage to be used to apply the value of the "main" peer of a dependency pair to the second peer
     *
     * @param value the percentage value
     * @return this object, for subsequent calls
     */
    public final LayoutDependency setPercent(float value) {
        percent = value;
        return this;
    }

    public final LayoutRules setAsPercent(int direction, Object target) {
        // pixelUnit makes update scale rather than add, so this yields half the source value: 200
        // gives 100.
        percent = 50;
        unit = LayoutRules.pixelUnit;
        return apply(direction, target);
    }

    /**
     * Applies the dependency on the submitted {@code direction}, against the submitted {@code target}. The
     * LayoutDependency of this class should be obtained by calling {@code LayoutRules.dependency()}
     *
     * @param direction the side of the target whose changes update the owner
     * @param target    the LayoutRules, or a StyledDrawer providing them, to depend on
     * @return the owning object (thes LayoutRules), for subsequent calls
     * @see LayoutRules#dependency
     */
    public final LayoutRules apply(int direction, Object target) {
        // target must be a LayoutRules or StyledDrawer. Registration pushes the target's current
        // side value at once when it is positive.
        this.target = direction;
        LayoutRules.fromObject(target).addDependency(direction, this);
        return owner;
    }


    public final void update(Object source) {
        // Non-Float sources are ignored. pixelUnit scales by percent and any other unit adds it:
        // 200 with 25 gives 50 or 225. Writing the owner may in turn mark it dirty for its own
        // listeners.
        if (source instanceof Float) {
            Float value = (Float) source;
            value = unit == LayoutRules.pixelUnit ? ((value * percent / 100)) : value + percent;
            owner.setValue(side, value);
        }
    }

    @Override
    public final String toString() {
        DebugLog log = DebugLog.getLogger(LayoutRules.class, (String) null, (Object) null);
        TextBuilder str = new TextBuilder("DEP").noSpaces();
        str.appendChar('[');
        LayoutRules.appendRule(str, side, null, DebugLog.getLogger(LayoutRules.class, (String) null, (Object) null));
        str.appendChar('-').appendChar('>').appendChar(' ');
        str.appendText(log.formatNumber(unit)).appendChar('(').appendText(log.formatNumber(target)).appendChar(',');
        str.appendText(String.valueOf(percent)).appendChar(')');
        return str.appendChar(']').toString();
    }
}
