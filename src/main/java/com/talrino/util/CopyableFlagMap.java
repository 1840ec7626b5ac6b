package com.talrino.util;

/**
 * A {@link FlagMap} stored in a {@link SortedList}.
 */
public class CopyableFlagMap<K> extends FlagMap {

    /**
     * stackCopy becomes the list's descending field.
     */
    private static SortedList sortedListFor(boolean stackCopy){
        SortedList list = new NaturalSortedMap();
        list.descending = stackCopy;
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
     * @param stackCopy value for the list's descending field
     */
    public CopyableFlagMap(boolean stackCopy) {
        super(sortedListFor(stackCopy));
    }
}
