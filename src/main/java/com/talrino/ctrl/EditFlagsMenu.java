/*
 * Shows one of several exclusive flags of a KeyboardResources target as a ButtonMenu. setup reads
 * the target's flags to pick the shown entry. A later choice writes back through showItem, which
 * sets the chosen flag, clears the rest and then tells the listener. setup must run before
 * showItem is called with skipListener false, since that path reads choices and target.
 */
package com.talrino.ctrl;

import android.content.Context;
import android.util.AttributeSet;

import com.talrino.dlg.ButtonCallback;
import com.talrino.keyboard.KeyboardResources;
import com.talrino.util.PropertyList;

import java.util.ArrayList;

/**
 * A ButtonMenu over a set of exclusive flags: each choice is a flag value (0 for none) with its
 * name, and choosing one sets it in the target and clears the others.
 */
public class EditFlagsMenu extends ButtonMenu {

    /**
     * Keys are the Integer flags, and values are the String names shown.
     */
    private PropertyList choices;
    private KeyboardResources target;
    private ButtonCallback listener;

    public EditFlagsMenu( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

    /**
     * The shown choice is the last one whose flag is set, else the first.
     */
    public final void setup( PropertyList choices, KeyboardResources target, String title, String prefix ) {
        this.choices = choices;
        this.target = target;
        ArrayList<String> names = new ArrayList<>();
        int selected = 0;
        for( int i = 0; i < choices.size(); i++ ) {
            int flag = ( (Integer) choices.getKeyAt( i ) ).intValue();
            // Entries with flag 0 are never tested, so a target with none of the flags shows index
            // 0. With choices {0 None, 4 Bold, 8 Big} and flags 4 and 8 set, index 2 is shown.
            if( flag != 0 && target.hasFlag( flag ) )
                selected = i;
            names.add( (String) choices.getValueAt( i ) );
        }
        setPrefix( prefix );
        setItemList( selected, title, names );
    }

    public final void setListener( ButtonCallback listener ) {
        this.listener = listener;
    }

    @Override
    protected void showItem( int index, boolean skipListener ) {
        super.showItem( index, skipListener );
        // A display-only change leaves the target and the listener untouched.
        if( skipListener )
            return;
        // With the choices above, picking index 1 calls setFlag(8,false), then setFlag(4,true),
        // then setFlag(0,false).
        for( int i = choices.size() - 1; i >= 0; i-- )
            target.setFlag( ( (Integer) choices.getKeyAt( i ) ).intValue(), i == index );
        if( listener != null )
            listener.onButtonClick( index, null );
    }
}
