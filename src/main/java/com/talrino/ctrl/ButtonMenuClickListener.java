/*
 * Handles taps for a ButtonMenu. The arrows move its index with wrap-around and show the new item,
 * notifying the menu's listener. The centre text opens a selection dialog of the same items.
 */
package com.talrino.ctrl;

import android.view.View;

import com.talrino.JbakKeyboare.R;
import com.talrino.dlg.DialogBuilder;

final class ButtonMenuClickListener implements View.OnClickListener {

    final ButtonMenu menu;

    ButtonMenuClickListener( ButtonMenu menu ) {
        this.menu = menu;
    }

    @Override
    public final void onClick( View view ) {
        if( view.getId() == R.id.prew ) {
            // With three items, prev from 0 gives 2, and next from 2 gives 0.
            menu.index--;
            if( menu.index < 0 )
                menu.index = ( menu.items.size() - 1 );
            menu.showItem( menu.index, false );
        }
        else if( view.getId() == R.id.next ) {
            menu.index++;
            if( menu.index >= menu.items.size() )
                menu.index = 0;
            menu.showItem( menu.index, false );
        }
        else if( view == menu.currentItemView )
            DialogBuilder.showListWithItems( menu.getContext(), menu.items, menu.title, new MenuSelectionListener( this ) );
    }
}
