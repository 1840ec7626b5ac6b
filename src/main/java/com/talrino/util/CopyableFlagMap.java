package com.talrino.util;

/**
 * A {@link FlagMap} stored in a {@link SortedList}.
 */
public class CopyableFlagMap<K> extends FlagMap {

    /**
     * A NaturalSortedMap with the given descending field.
     */
    private static SortedList sortedListFor(boolean descending){
        SortedList list = new NaturalSortedMap();
        list.descending = descending;
        return list;
    }
    public CopyableFlagMap() {
        this(true);
    }

    /**
     * Uses a descending list, then copies both the entries and the flag bits from copy.
     */
    public CopyableFlagMap(FlagMap copy) {
        this(true);
        copyFrom(copy);
    }

    public CopyableFlagMap(String key1, Integer value1, Object... optPairs) {
        this();
        putValue(key1, value1);
        // optPairs are added after key1 and value1.
        putAllPairs(optPairs);
    }

    /**
     * Create instance of SortedList to use for store config
     * @param descending value for the list's descending field
     */
    public CopyableFlagMap(boolean descending) {
        super(sortedListFor(descending));
    }
}
