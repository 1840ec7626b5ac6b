/*
 * Receives the choice from the ButtonMenu list dialog and shows that item, which notifies the
 * menu's listener. Negative indices are ignored.
 */
package com.talrino.ctrl;

import com.talrino.dlg.ButtonCallback;
import com.talrino.dlg.DialogBuilder;

final class MenuSelectionListener implements ButtonCallback {

    private ButtonMenuClickListener clickListener;

    MenuSelectionListener( ButtonMenuClickListener listener ) {
        clickListener = listener;
    }

    @Override
    public final void onButtonClick( int index, DialogBuilder builder ) {
        if( index >= 0 )
            clickListener.menu.showItem( index, false );
    }

}
