/*
 * A plus and minus integer editor kept within a minimum and maximum. A tap steps by the first step
 * size. Holding a button runs a loop of delayed messages through registry, where onMessage makes a
 * step and posts the next message, and the step grows the longer the press lasts. cancelRepeat
 * ends the loop, and message 2 clears the pressed view's background. Every change of value goes
 * through setValue, which updates the text and calls the EditorCallback.
 */
package com.talrino.ctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.JbakKeyboare.R;
import com.talrino.util.MessageListener;

public class IntEditor extends LinearLayout implements MessageListener {

    /**
     * Button shown as pressed; message 2 clears its background and this field.
     */
    View pressedView;
    TextView valueView;
    View plusButton;
    private View minusButton;
    private String prefix;
    private int minValue = 0;
    private int maxValue = 100;
    int value = 0;
    EditorCallback listener = null;
    /**
     * Step sizes for presses of up to 500 ms, up to 1000 ms, and longer.
     */
    int[] steps = new int[] { 1, 3, 5 };
    /**
     * The first repeat waits 400 ms, and onMessage lowers the wait to 200 ms for the rest of the
     * press.
     */
    int repeatDelay = 400;
    /**
     * Start of the current press in milliseconds. Zero means no press is in progress, and
     * onMessage then ignores repeat messages.
     */
    long pressStart = 0L;
    private OnClickListener clickListener = new IntEditorClickListener( this );

    public IntEditor( Context context, AttributeSet attrs ) {
        super( context, attrs );
        OnTouchListener touchListener = new EditorTouchListener( this );
        LayoutInflater.from( getContext() ).inflate( R.layout.int_editor, this );
        setGravity( Gravity.CENTER_VERTICAL );
        valueView = ( (TextView) findViewById( R.id.int_value ) );
        plusButton = findViewById( R.id.plus );
        minusButton = findViewById( R.id.minus );
        plusButton.setOnClickListener( clickListener );
        minusButton.setOnClickListener( clickListener );
        plusButton.setOnTouchListener( touchListener );
        minusButton.setOnTouchListener( touchListener );
        setBackgroundResource( R.drawable.button_back );
    }

    /**
     * Message 1 repeats upward and message 0 repeats downward.
     */
    final void postRepeat( boolean up ) {
        registry.sendDelayed( up ? 1 : 0, this, repeatDelay );
    }

    public final void cancelRepeat() {
        registry.cancelAll( this );
        pressStart = 0L;
        repeatDelay = 400;
        if( pressedView != null )
            registry.sendDelayed( 2, this, 200L );
    }

    @Override
    public int getMinimumWidth() {
        return Math.max( super.getMinimumWidth(), getMeasuredHeight() );
    }

    public final void setRange( int min, int max ) {
        minValue = min;
        maxValue = max;
    }

    /**
     * Clamps the result to the range. With a maximum of 100, a value of 98 and an amount of 5
     * gives 100. At 100 the method returns without calling setValue or the listener.
     */
    public final void step( boolean up, int amount ) {
        int newValue;
        if( up ) {
            if( value + amount <= maxValue )
                newValue = value + amount;
            else if( value != maxValue )
                newValue = maxValue;
            else
                return;
        }
        else {
            if( value - amount >= minValue )
                newValue = value - amount;
            else if( value != minValue )
                newValue = minValue;
            else
                return;
        }
        setValue( newValue );
    }

    /**
     * No range check is made here, and the listener is called even when the value does not change.
     */
    public final void setValue( int newValue ) {
        value = newValue;
        String str = String.valueOf( newValue );
        if( prefix != null )
            str = prefix + str;
        valueView.setText( str );
        if( listener != null )
            listener.onEditor( this );
    }

    public final int getValue() {
        return value;
    }

    public final void setListener( EditorCallback callback ) {
        listener = callback;
    }

    public final void setSteps( int[] newSteps ) {
        steps = newSteps;
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelRepeat();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onMessage( int what ) {
        if( what == 2 ) {
            if( pressedView != null ) {
                pressedView.setBackgroundColor( 0 );
                pressedView.invalidate();
                pressedView = null;
            }
            return;
        }
        if( pressStart <= 0L )
            return;
        boolean up = ( what == 1 );
        // Example with steps {2, 4, 6}: 700 ms into a press, the step is 4.
        long elapsed = System.currentTimeMillis() - pressStart;
        repeatDelay = 200;
        int step;
        if( elapsed > 1000L )
            step = steps[2];
        else if( elapsed > 500L )
            step = steps[1];
        else
            step = steps[0];
        step( up, step );
        postRepeat( up );
    }

    public final void setPrefix( String text ) {
        prefix = text;
    }

}
