/*
 * Handles a single tap on either button, stepping up for the plus button and down for the other by
 * the first step size.
 */
package com.talrino.ctrl;

import android.view.View;

final class IntEditorClickListener implements View.OnClickListener {

    private IntEditor editor;

    IntEditorClickListener( IntEditor intEditor ) {
        editor = intEditor;
    }

    @Override
    public final void onClick( View view ) {
        editor.step( view == editor.plusButton, editor.steps[0] );
    }
}
