/*
 * Layout settings held as a PropertyList of entries (width "w", label "t", and sequences "m", "s"
 * and "sh") plus int fields. They convert to and from a tab-separated "key:value" string. parse
 * passes each pair through applyProperty, and toString writes only values that differ from a new
 * instance's. Label and width fall back to the shared defaultEntry. sizeTable chains a width range
 * for each label, which setIndentLevel, offsetOf and totalWidth count through.
 */
package com.talrino.text;

import com.talrino.util.IndexedIterable;
import com.talrino.util.IntRange;
import com.talrino.util.Pair;
import com.talrino.util.PropertyList;

import java.util.Iterator;

public final class TextFormat extends PropertyList {

    public static char rightChar = 'r';
    public static char textChar = 't';
    /**
     * Ranges are counted in this order, rightChar's first and then textChar's, end to end.
     */
    private static PropertyList sizeTable = new PropertyList( Character.valueOf( rightChar ),
                                                              new IntRange( 6, 14 ), Character.valueOf( textChar ),
                                                              new IntRange( 11, 14 ) );
    /**
     * Keys whose values are Sequences rather than ints.
     */
    private static String[] flagKeys = new String[] { "m", "s", "sh" };
    /**
     * Fallback label and width for getLabel, getWidth and setIndentLevel. It is static and changed
     * by setDefault, so every instance shares it.
     */
    private static Pair defaultEntry = new Pair( Character.valueOf( rightChar ), Integer.valueOf( 8 ) );
    public int digitsRow;
    private int fill;
    public boolean backspaceOnTop;
    private int alignment;

    private static String formatPair( String key, String value, String defaultValue ) {
        // Returns "" when the value is null or equals the default, so defaults are left out.
        // Otherwise it returns key, colon and value followed by a tab, which is the separator
        // parse splits on.
        return ( value == null ) || ( value.equals( defaultValue ) ) ? "" : key + ":" + value + "\t";
    }

    private static String formatIntPair( String key, int value, int defaultValue ) {
        return ( value == defaultValue ) ? "" : formatPair( key, String.valueOf( value ), null );
    }

    /**
     * Defaults that toString compares against.
     */
    public TextFormat() {
        digitsRow = 0;
        fill = 1;
        backspaceOnTop = false;
        alignment = 1;
    }

    public final Sequence lookup( String key, Sequence defaultValue ) {
        return (Sequence) getAsOr( key, Sequence.class, defaultValue );
    }

    /**
     * Returns the first of m, s and sh whose sequence contains item, or null if none does.
     */
    public final String findKey( String item ) {
        String key;
        String[] keys;
        int i;
        int j;
        for( keys = flagKeys, i = 0, j = keys.length; i < j; i++ ) {
            key = keys[i];
            IndexedIterable sequence = lookup( key, null );
            if( ( sequence != null ) && ( sequence.indexOf( item, true ) >= 0 ) )
                return key;
        }
        return null;
    }

    /**
     * "m", "s" and "sh" keep the raw string. "t" keeps only the first character and leaves w and d
     * untouched. Other keys go through Integer.decode, so "0x10" reads as 16 and "010" as 8. Empty
     * values, unknown keys and bad numbers return false.
     */
    private boolean applyProperty( String key, String value ) {
        boolean success = true;
        try {
            if( ( value == null ) || ( value.length() == 0 ) )
                success = false;
            else if( com.talrino.util.Wrapper.indexOf( new String[] { "m", "s", "sh" }, key ) >= 0 )
                putValue( key, value );
            else if( "t".equals( key ) )
                putValue( key, Character.valueOf( value.charAt( 0 ) ) );
            else
                success = setProperty( key, Integer.decode( value ).intValue() );
        }
        catch( Throwable err ) {
            err.printStackTrace();
            success = false;
        }
        return success;
    }

    public static TextFormat parse( String formatString ) {
        TextFormat format = new TextFormat();
        // Items with no colon are skipped. The value starts after the first colon, so it may
        // itself contain colons.
        for( String item : formatString.split( "\t" ) ) {
            int i = item.indexOf( ':' );
            if( i >= 0 )
                format.applyProperty( item.substring( 0, i ), item.substring( i + 1, item.length() ) );
        }
        return format;
    }

    /**
     * Label and width are always set together, and digitsRow is reset to 0 for rightChar or 5 for
     * other labels. Any later "w", "t" or "ind" overwrites a digitsRow set earlier.
     */
    private TextFormat applyCharSpec( Character item, int size ) {
        putValue( "t", item );
        putValue( "w", Integer.valueOf( size ) );
        setProperty( "d", ( item.charValue() == rightChar ) ? 0 : 5 );
        return this;
    }

    /**
     * Key matching ignores case, and unknown keys return false.
     */
    public final boolean setProperty( String key, int value ) {
        boolean success = true;
        if( "ind".equalsIgnoreCase( key ) )
            setIndentLevel( value );
        else if( "w".equalsIgnoreCase( key ) )
            applyCharSpec( getLabel(), value );
        else if( "t".equalsIgnoreCase( key ) )
            applyCharSpec( Character.valueOf( (char) value ), getWidth() );
        else if( "f".equalsIgnoreCase( key ) )
            fill = value;
        else if( "align".equalsIgnoreCase( key ) )
            alignment = value;
        else if( "d".equalsIgnoreCase( key ) )
            digitsRow = value;
        else if( "bs".equalsIgnoreCase( key ) )
            backspaceOnTop = ( value != 0 );
        else
            success = false;
        return success;
    }

    @Override
    public final String toString() {
        TextFormat defaults = new TextFormat();
        String result = "";
        result += formatIntPair( "w", getWidth(), -1 );
        result += formatPair( "t", String.valueOf( getLabel() ), "" );
        // digitsRow comes after w and t so that, on parse, it overrides the digitsRow reset done by
        // applyCharSpec.
        result += formatIntPair( "d", digitsRow, defaults.digitsRow );
        result += formatIntPair( "bs", this.backspaceOnTop ? 1 : 0, defaults.backspaceOnTop ? 1 : 0 );
        result += formatIntPair( "align", alignment, defaults.alignment );
        result += formatIntPair( "f", fill, defaults.fill );
        for( String key : flagKeys ) {
            Sequence value = lookup( key, null );
            if( value != null )
                result += formatPair( key, value.toString(), null );
        }
        return result;
    }

    public final Character getLabel() {
        return (Character) getAsOr( "t", Character.class, defaultEntry.value );
    }

    public final int getWidth() {
        return getInt( "w", (Integer) defaultEntry.key );
    }

    /**
     * Walks sizeTable, subtracting each range's size until the level falls inside a range, then
     * uses that range's label and a width of its minimum plus the remaining level. A level past
     * every range falls back to defaultEntry. Example: level 0 gives rightChar at the low end of
     * its range.
     */
    public final TextFormat setIndentLevel( int level ) {
        Pair target = defaultEntry;
        Iterator iterator = sizeTable.iterator();
        Pair pair;
        while( iterator.hasNext() ) {
            pair = (Pair) iterator.next();
            if( level < ( (IntRange) pair.key ).size() ) {
                target = new Pair( pair.value, Integer.valueOf( level + ( (IntRange) pair.key ).getMin() ) );
                break;
            }
            level -= ( (IntRange) pair.key ).size();
        }
        return applyCharSpec( (Character) target.value, ( (Integer) target.key ).intValue() );
    }

    /**
     * Inverse of setIndentLevel: the sizes of the ranges before the label's range, plus charIndex
     * minus that range's minimum. A label not in the table gives 0.
     */
    public static int offsetOf( Character label, int charIndex ) {
        int result = 0;
        int offset = 0;
        for( Pair pair : (Iterable<Pair>) sizeTable ) {
            if( label.equals( pair.value ) ) {
                result = offset + charIndex - ( (IntRange) pair.key ).getMin();
                break;
            }
            offset = offset + ( (IntRange) pair.key ).size();
        }
        return result;
    }

    public static int defaultOffset() {
        return offsetOf( (Character) defaultEntry.value, (Integer) defaultEntry.key );
    }

    /**
     * Number of indent levels that setIndentLevel maps before falling back to defaultEntry.
     */
    public static int totalWidth() {
        int total = 0;
        for( Pair pair : (Iterable<Pair>) sizeTable ) {
            total = total + ( (IntRange) pair.key ).size();
        }
        return total;
    }

    /**
     * Changes the shared entry, which alters getLabel, getWidth and later toString output for all
     * instances.
     */
    public static void setDefault( Character label, int size ) {
        defaultEntry.set( label, Integer.valueOf( size ) );
    }
}
