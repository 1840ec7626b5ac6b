/*
 * A compound control that shows one string from a list between previous and next buttons, and
 * opens a list dialog when the string is tapped. The set*Items methods store the list and show the
 * chosen entry without notifying the listener. Later changes from the arrows or the dialog report
 * the new index to the ButtonCallback, with a null DialogBuilder. MagicLinearLayout resizes the
 * centre text when the menu is one of its children.
 */
package com.talrino.ctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.JbakKeyboare.App;
import com.talrino.JbakKeyboare.R;
import com.talrino.dlg.ButtonCallback;

import java.util.ArrayList;
import java.util.Arrays;

public class ButtonMenu extends LinearLayout {

    TextView currentItemView;
    String title;
    /**
     * Raw list of display strings, read directly by showItem, so every index used must fall inside
     * it.
     */
    ArrayList items;
    int index;
    String prefix;
    private ButtonCallback listener;

    public ButtonMenu( Context context, AttributeSet attrs ) {
        super( context, attrs );
        initViews();
    }

    public ButtonMenu( Context context ) {
        super( context );
        initViews();
    }

    public final void setPrefix( String pref ) {
        prefix = pref;
    }

    /**
     * An index outside items, including any index on an empty list, makes ArrayList.get throw. The
     * prefix is added only to the shown text, never to the stored item.
     */
    protected void showItem( int index, boolean skipListener ) {
        String text = (String) items.get( index );
        if( prefix != null )
            text = prefix + text;
        currentItemView.setText( text );
        if( ( !skipListener ) && ( listener != null ) )
            listener.onButtonClick( index, null );
    }

    /**
     * One click listener serves both arrows and the centre text, and it tells them apart by view.
     */
    private void initViews() {
        LayoutInflater.from( getContext() ).inflate( R.layout.button_menu, this );
        setBackgroundResource( R.drawable.button_back );
        setGravity( Gravity.CENTER );
        ButtonMenuClickListener listener = new ButtonMenuClickListener( this );
        findViewById( R.id.prew ).setOnClickListener( listener );
        findViewById( R.id.next ).setOnClickListener( listener );
        currentItemView = ( (TextView) findViewById( R.id.curItem ) );
        currentItemView.setOnClickListener( listener );
    }

    public final void setStringItems( int index, String title, String... items ) {
        ArrayList<String> list = new ArrayList<>();
        list.addAll( Arrays.asList( items ) );
        setItemList( index, title, list );
    }

    /**
     * The list is kept by reference, so later changes to it change what the arrows cycle through.
     */
    public final void setItemList( int index, String title, ArrayList<String> items ) {
        this.title = title;
        this.index = index;
        this.items = items;
        showItem( index, true );
    }

    public final void setResourceItems( int index, String title, Integer... items ) {
        ArrayList<String> list = new ArrayList<>();
        for( Integer item : items ) {
            list.add( App.getStr( item.intValue() ) );
        }
        setItemList( index, title, list );
    }

    public final void setOnItemSelectedListener( ButtonCallback listener ) {
        this.listener = listener;
    }

}
