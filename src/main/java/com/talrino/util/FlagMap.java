package com.talrino.util;

/**
 * Combination of {@link PropertyList} and {@link FlagSet}.<br>
 */
public class FlagMap extends  PropertyList {
    protected FlagSet flagBits = new FlagSet();
    public FlagMap() {
    }

    public FlagMap(Iterable<?> option) {
        super(option);
    }

    @SuppressWarnings("unchecked")
    public FlagMap(Object value, Object key, Object... params) {
        super(value, key, params);
    }

    /**
     * <p>Prefix of the names of the flag constants that are used
     * to describe the set flags in {@link #getSummary()}</p>
     */
    public String getStatPrefix() {
        return "STAT_";
    }

    /**
     * Use this method for get Flags object <br>
     *
     * @return FlagSet object containing the bit fields.
     */
    public final  FlagSet getFlags() {
        // Recreated when null, so callers of getFlags never receive null.
        if(flagBits == null)
            flagBits = new FlagSet();
        return flagBits;
    }

    /**
     * Sets or clears the given flags
     *
     * @param isSet      set or clear flags
     * @param flagParams the flags
     * @return this instance
     */
    public final  FlagMap addFlags(boolean isSet, Integer... flagParams) {
        getFlags().setFlags(isSet, flagParams);
        return this;
    }

    @Override
    public final PropertyList put(Object key, Object value) {
        // Returns this instance rather than a previous value, so puts can be chained.
        putValue(key, value);
        return this;
    }

    /**
     * When get finds nothing, createNewObject builds the value and it is stored under key. Later calls
     * then return that stored value.
     */
    public final Object getOrCreate(Object key) {
        Object result = get(key);
        if(result ==null) {
             result = createNewObject(key);
            putValue(key, result);
        }
        return result;
    }

    /**
     * @param key the identifier
     * @return a new instance of value object
     */
    public Object createNewObject(Object key) {
         // The base implementation always throws, so getOrCreate works only in subclasses that
         // override this method.
         throw new IllegalStateException("You need override TblMap.createNewObject for use method getOrCreate!");
    }

    /**
     * Load data from another instance
     * @param from another instance
     * @return this instance
     */
    public final  FlagMap copyFrom(FlagMap from) {
        addAll(from);
        // The source's flags are read through getFlags, so a source with a null flag field still
        // copies. Its bits replace the current bits.
        getFlags().setBits(from.getFlags().bits);
        return this;
    }

    /**
     * @param flag the flag to test
     * @return true if this flag is set
     */
    public final boolean isFlagSet(int flag){
        return getFlags().isSet(flag);
    }

    /**
     * Enables the specified flag
     * @param flag the flag to set
     */
    public final void enableFlag(int flag){
        getFlags().setFlag(flag, true);
    }

    /**
     * set flag value to true or false
     * @param flag the flag to set or clear
     * @param value set or clear
     */
    public final void setFlagValue(int flag, boolean value){
        getFlags().setFlag(flag, value);
    }

    @Override
    public String getSummary() {
        // The flag names in the summary come from constants starting with getStatPrefix();
        // subclasses override that prefix.
        DebugLog helper = DebugLog.getLogger(getClass(), getStatPrefix());
        return new TextBuilder("flags:").appendText(DebugLog.toText(flagBits, helper)).toString();
    }
}
