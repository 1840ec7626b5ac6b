/*
 * Forwards clicks from the item views of the KbdPopupMenu it was built with to that menu's
 * onItemTagClick.
 */
package com.talrino.JbakKeyboare;

import android.view.View;

final class MenuItemClickListener implements View.OnClickListener {

    private KbdPopupMenu panel;
    
    MenuItemClickListener(KbdPopupMenu kbdMenu){
        this.panel = kbdMenu;
    }
    

    @Override
    public void onClick(View v) {
        // Clicks on the panel's root view itself are ignored. Any other view is forwarded.
        if(v != panel.rootView) {
            panel.onItemTagClick(v);
        }        
    }        
}
