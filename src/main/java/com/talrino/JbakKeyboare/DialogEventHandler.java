/*
 * Reacts to DialogBuilder events on behalf of ThemeManager. Event 5 skins a shown dialog's content
 * view with theme shapes 1 and 2 and padding option 5. It then reattaches and restarts the drawers
 * and restyles the title and text views. Event 6 restyles the views under the builder's stored
 * view state, matched by id. Event 4 relabels the buttons of dialogs whose type option is 6.
 */
package com.talrino.JbakKeyboare;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.RectF;
import android.view.View;
import android.widget.ListView;

import com.talrino.cache.ShapeStateDrawable;
import com.talrino.cache.StyledShape;
import com.talrino.dlg.DialogBuilder;
import com.talrino.dlg.DialogStateListener;
import com.talrino.util.ViewUtils;

final class DialogEventHandler implements DialogStateListener{
    private ThemeManager owner;
    DialogEventHandler(ThemeManager owner) {
    this.owner = owner;
    }
    @Override
    public final void onDialogEvent(byte what, DialogBuilder builder){
        switch(what){
        case 5:{
            StyledShape shape =  (StyledShape) owner.getAs(Byte.valueOf((byte) 1), StyledShape.class);	
            StyledShape titleStyle = (StyledShape) owner.getAs(Byte.valueOf((byte) 2), StyledShape.class);	
            Dialog dialog = builder.getDialog();
            View contentView = dialog.getWindow()==null?null:dialog.getWindow().findViewById(android.R.id.content);
            ListView listView = null;
            if(builder.getDialog() instanceof AlertDialog)
                listView = ((AlertDialog)builder.getDialog()).getListView();    
            // Nothing is restyled unless the window has a content view and both theme shapes are
            // set.
            if(contentView!=null)
            if(shape!=null && titleStyle!=null){
                ViewUtils.setBackgroundCompat(contentView,new ShapeStateDrawable(shape));
                // Integer option 5 is applied as equal padding on all four sides of the content
                // view.
                int padding = owner.getInteger(Byte.valueOf((byte) 5));
                contentView.setPadding(padding, padding, padding, padding);
                float right = contentView.getWidth();
                float bottom = contentView.getHeight();
                RectF bounds = new RectF(0,0,right,bottom);
                bounds.inset(padding, padding);
                if(listView!=null && listView.getChildCount()!=0)
                {
                    if(listView.getChildCount()==listView.getCount())
                        bounds.bottom+=padding;						
                }
                 else
                    bounds.bottom+=padding<<1;
                // Child 1 of the drawer tree is marked dirty before the drawers attach to the new
                // content view, and then every animator of their helper restarts.
                owner.drawers.getChildAt(1).markDirty();
                owner.drawers.attachBackground(contentView,true);	
                owner.drawers.getHelper().restartAll();
                // Text 1 of the builder is matched against the text views to find the title.
                // findTitleView also recolours every other text view under the content.
                String text = builder.getText((byte) 1); 
                
                View titleView = owner.findTitleView(contentView,text);
                if(titleView!=null)
                    titleView.setPadding(App.titlePadding, App.titlePadding, App.titlePadding, App.titlePadding);		
            }
        }
        break;
        case 6:
        // A null title makes findTitleView pick views with id R.id.title instead of matching text.
        owner.findTitleView((View) builder.getViewState().key, null);
        break;
        case 4:
        // Comparing with 6 unboxes type, so the builder must hold option 7 here.
        Integer type = (Integer) builder.getAs(Byte.valueOf((byte) 7), Integer.class);
        if(6 == type)
            builder.setAndApply(Byte.valueOf((byte) 3), R.string.yes_thanks).setAndApply(Byte.valueOf((byte) 4), R.string.no_thanks);
        break;
        }			
    }
}
