/*
 * A LinearLayout that rebuilds each child's layout params whenever its orientation changes or its
 * width becomes nonzero. It also switches a ButtonMenu child's centre text between wrapping its
 * text and filling the spare width. An optional arrow view toggles the orientation through
 * OrientationToggleListener and shows a direction icon. An optional SetFlagCallback is told each
 * new orientation.
 */
package com.talrino.ctrl;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.JbakKeyboare.App;
import com.talrino.JbakKeyboare.KeyboardSkin;
import com.talrino.JbakKeyboare.KeyboardUtils;
import com.talrino.JbakKeyboare.R;
import com.talrino.JbakKeyboare.SetFlagCallback;

public class MagicLinearLayout extends LinearLayout {

    private TextView arrowView;
    private int padding;
    private SetFlagCallback orientationListener;

    public MagicLinearLayout( Context ctx ) {
        super( ctx );
        applyDefaults();
    }

    public MagicLinearLayout( Context context, AttributeSet attrs ) {
        super( context, attrs );
        applyDefaults();
    }

    private void applyDefaults() {
        try {
            // Any error here is ignored, so construction continues with normal measuring.
            setMeasureWithLargestChildEnabled( true );
        }
        catch( Throwable ignored ) {}
        // Margin placed between children in both orientations.
        padding = App.getRes().getDimensionPixelSize( R.dimen.tiny_padding );
    }

    @Override
    public void setOrientation( int orientationMode ) {
        super.setOrientation( orientationMode );
        // The arrow and the children follow the new orientation before the listener hears of it.
        updateArrow();
        relayoutChildren();
        if( orientationListener != null )
            orientationListener.onResult( Integer.valueOf( getOrientation() ) );
    }

    @Override
    protected void onSizeChanged( int w, int h, int oldw, int oldh ) {
        super.onSizeChanged( w, h, oldw, oldh );
        // A zero width is skipped.
        if( w != 0 )
            relayoutChildren();
    }

    private void relayoutChildren() {
        for( int i = getChildCount() - 1; i >= 0; i-- ) {
            View child = getChildAt( i );
            // A new params object that takes the child's width and height; margins are set below,
            // and any weight starts at zero.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( child.getLayoutParams() );
            // Horizontal children use wrap_content, a left margin only and at least 70dp. In
            // vertical mode they use match_parent.
            if( getOrientation() == HORIZONTAL ) {
                params.width = LayoutParams.WRAP_CONTENT;
                params.setMargins( padding, 0, 0, 0 );
                child.setMinimumWidth( App.dp( 70 ) );
            }
            else {
                params.setMargins( padding, padding, padding, 0 );
                params.width = LayoutParams.MATCH_PARENT;
            }
            if( ( child instanceof ButtonMenu ) ) {
                ButtonMenu menu = (ButtonMenu) child;
                boolean horizontal = getOrientation() == HORIZONTAL;
                // In vertical mode the centre text fills the spare width between the arrows, using
                // weight 1 and zero width. In horizontal mode it wraps its text.
                LinearLayout.LayoutParams itemParams = (LinearLayout.LayoutParams) menu.currentItemView.getLayoutParams();
                if( horizontal ) {
                    itemParams.weight = 0.0F;
                    itemParams.width = LayoutParams.WRAP_CONTENT;
                }
                else {
                    itemParams.weight = 1.0F;
                    itemParams.width = 0;
                }
                menu.currentItemView.setLayoutParams( itemParams );
            }
            child.setLayoutParams( params );
        }
    }

    public final void setArrowView( TextView view ) {
        arrowView = view;
        // The arrow shows down when horizontal and up when vertical.
        arrowView.setOnClickListener( new OrientationToggleListener( this ) );
        updateArrow();
        arrowView.setCompoundDrawablePadding( App.getRes().getDimensionPixelSize( R.dimen.tiny_padding ) );
    }

    private void updateArrow() {
        if( arrowView != null ) {
            boolean horizontal = getOrientation() == HORIZONTAL;
            int resId;
            if( horizontal )
                resId = R.drawable.sym_keyboard_down;
            else
                resId = R.drawable.sym_keyboard_up;
            BitmapDrawable arrow = KeyboardUtils.getDrawableCache().getCachedDrawable( resId );
            // An alpha of 50 out of 255 makes the arrow faint.
            arrow.setAlpha( 50 );
            KeyboardUtils.getDrawableCache();
            KeyboardSkin.setCompoundDrawable( arrowView, arrow, 0 );
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The arrow's listener and drawable are cleared and the view is dropped. After
        // reattaching, no arrow shows until setArrowView is called again.
        if( arrowView != null ) {
            arrowView.setOnClickListener( null );
            arrowView.setCompoundDrawables( null, null, null, null );
            arrowView = null;
        }
        super.onDetachedFromWindow();
    }

    public final void setOrientationListener( SetFlagCallback listener ) {
        orientationListener = listener;
    }

}
