/*
 * One element holding display text, a label, a value array, a tag, spans, weight, flags and an
 * optional Sequence builder. Fields are public for direct setting, while the fluent setters return
 * this so calls can be chained. query turns many fields into one int chosen by a small code, and
 * toString picks the first available of text, label or value.
 */
package com.talrino.text;

import com.talrino.util.FlagSet;

public final class TextElement implements KeyHandler {

    private Sequence builder;
    /**
     * Columns spanned. Query codes 6 and 11 read it, and code 13 counts a nonzero value like a
     * tag.
     */
    public int columnSpan = 0;
    public int rowSpan = 0;
    private FlagSet attrs = new FlagSet();
    private float weightValue = 0.0F;
    public float weight = 0.0F;
    public int colIndex = 0;
    private int valueCode = 0;
    /**
     * Zero means unset; query codes 15 to 17 test it.
     */
    public char charValue = 0;
    public String text;
    public String label;
    public Integer[] values;
    public String tag;
    /** The characters a long press offers */
    public String hint;
    public String unit;
    public String suffix;

    /**
     * Flags, strings and spans are copied field by field. The builder is copied through
     * setBuilder, but the values array is shared with the source.
     */
    public TextElement( TextElement item ) {
        attrs.setBits( item.attrs.getBits() );
        weightValue = item.weightValue;
        text = item.text;
        label = item.label;
        values = item.values;
        valueCode = item.valueCode;
        colIndex = item.colIndex;
        setBuilder( item.builder );
        rowSpan = item.rowSpan;
        weightValue = Float.valueOf( item.weightValue );
        weight = item.weight;
        tag = item.tag;
        columnSpan = item.columnSpan;
        hint = item.hint;
        unit = item.unit;
        suffix = item.suffix;
        charValue = item.charValue;
    }

    public TextElement( String item ) {
        text = item;
    }

    public TextElement( String item, int charCode, String label ) {
        text = item;
        this.label = label;
        values = new Integer[] { Integer.valueOf( charCode ) };
    }

    public TextElement( char item ) {
        this( String.valueOf( item ) );
    }

    public final TextElement setBuilder( Sequence value ) {
        // Stores a copy, so later changes to the passed Sequence do not reach this element. Null
        // clears the builder.
        builder = value == null ? null : new Sequence( value );
        return this;
    }

    public final void appendBuilder( Sequence value ) {
        if( builder == null )
            builder = new Sequence();
        builder.addAll( value );
    }

    /**
     * The space separator is set only when this call creates the builder; a builder that already
     * exists keeps its own. Null text is ignored.
     */
    public final TextElement appendText( String text ) {
        if( text != null ) {
            if( builder == null )
                builder = new Sequence().setSeparator( " " );
            builder.add( text );
        }
        return this;
    }

    public final TextElement setTag( String tag, int colSpan, String unit ) {
        this.tag = tag;
        columnSpan = colSpan;
        this.unit = unit;
        return this;
    }

    public final TextElement setTagChar( char tag ) {
        this.tag = String.valueOf( tag );
        return this;
    }

    public final TextElement addFlag( int flag ) {
        attrs.setBits( flag );
        return this;
    }

    public final boolean hasFlag( int flag ) {
        return attrs.isSet( flag );
    }

    // Returns the numeric attribute selected by the given code, 0 when not applicable.
    public final int query( byte code ) {
        int result = 0;
        switch( code ) {
            case 1:
                result = rowSpan;
                break;
            case 2:
                result = colIndex;
                break;
            case 3:
                result = toString().length();
                break;
            case 4:
                result = (int) weight;
                break;
            case 5: {
                // Code 5 gives the code of a one-character text only when charValue is set and is
                // not a digit.
                int letterCode = query( (byte) 7 );
                if( query( (byte) 15 ) != 0 )
                    result = letterCode;
                break;
            }
            case 6:
            case 11:
                result = columnSpan;
                break;
            case 7:
            case 8: {
                String codeStr;
                if( code != 7 ) {
                    codeStr = tag;
                }
                else {
                    codeStr = text;
                }
                // A text or tag of any length other than one yields 0.
                if( ( codeStr != null ) && ( codeStr.length() == 1 ) )
                    result = codeStr.charAt( 0 );
                break;
            }
            case 9:
                if( tag != null )
                    result = tag.length();
                break;
            case 10:
                if( ( values != null ) && ( values.length != 0 ) )
                    result = values[0].intValue();
                break;
            case 12:
                if( hasFlag( 2 ) )
                    result = 1;
                break;
            case 13:
                if( columnSpan != 0 || tag != null )
                    result = 1;
                break;
            case 14:
                if( builder != null )
                    result = builder.size();
                break;
            case 15:
                if( charValue != 0 && !Character.isDigit( charValue ) )
                    result = 1;
                break;
            case 16:
                if( charValue != 0 && charValue != ' ' && !Character.isDigit( charValue ) )
                    result = 1;
                break;
            case 17:
                // query(7) returns 0 for text that is not one character long, and 0 is not a
                // digit. Example: text "5" gives 1 even when charValue is unset.
                if( Character.isDigit( query( (byte) 7 ) ) || Character.isDigit( charValue ) )
                    result = 1;
                break;
            default:
                break;
        }

        return result;
    }

    @Override
    public final String toString() {
        // Uses text first, then label, then valueCode when values is null, and otherwise the first
        // value.
        if( text != null )
            return text;
        if( label != null )
            return label;
        if( values == null )
            return String.valueOf( valueCode );
        return String.valueOf( values[0] );
    }

    public final Sequence getBuilder() {
        return builder;
    }
}
