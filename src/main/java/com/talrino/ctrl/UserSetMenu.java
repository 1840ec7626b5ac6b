/*
 * Popup menus of the user-set editor send item taps to the editor instead of typing them, and put
 * their views in the editor's containers. The primary menu keeps a one-item selection and, on
 * every refresh, has the editor update its selection buttons. The secondary menu hands the tapped
 * text to editor.addItem. When a container is absent the view goes to the keyboard view's menu
 * area, and closing hides it through the keyboard view or detaches it.
 */
package com.talrino.ctrl;

import android.view.View;
import android.widget.LinearLayout;

import com.talrino.JbakKeyboare.JbKbdView;
import com.talrino.JbakKeyboare.KbdPopupMenu;
import com.talrino.JbakKeyboare.KeyItem;
import com.talrino.items.ItemSet;
import com.talrino.util.ViewUtils;

/**
 * A popup menu of the user-set editor. The primary one shows the edited set, where a tap selects
 * the item; the secondary one shows the source table, where a tap adds the item to the set. In
 * the editor's layout each one sits in its own container.
 */
public final class UserSetMenu extends KbdPopupMenu {
    private final UserSetEditor editor;
    private final boolean secondary;

    public UserSetMenu( UserSetEditor editor, ItemSet settings, int flags, boolean secondary ) {
        super( settings, flags );
        this.editor = editor;
        this.secondary = secondary;
    }

    /**
     * Item taps (code 15, lastValue = position) act on the set only while the editor shows one.
     */
    @Override
    public void handleTag( Object tag, View source ) {
        if( tag instanceof KeyItem && ( (KeyItem) tag ).code == 15 && editor.getPrimaryEditor() != null ) {
            // The tapped position indexes the current set of the menu's ItemSet, so the secondary
            // menu adds that set's text at that position.
            int position = (int) ( (KeyItem) tag ).lastValue;
            if( secondary ) {
                editor.addItem( getSettings().getCurrent().getText( position ) );
            }
            else {
                // The selection is replaced by the single position, not added to, and refreshAll
                // then redraws and updates the buttons.
                getOptions().setSelection( new Object[] { position } );
                refreshAll();
            }
            return;
        }
        // Other tags, and item taps while no set is open, keep the base menu's handling.
        super.handleTag( tag, source );
    }

    /**
     * The edited set's menu also updates the editor's selection buttons.
     */
    @Override
    public void refreshAll() {
        super.refreshAll();
        if( !secondary )
            editor.updateSelectionButtons();
    }

    /**
     * Without the editor's layout the menu takes the place of the preview keyboard's keys.
     */
    @Override
    public void attachView() {
        LinearLayout container = secondary ? editor.inputContainer : editor.editableContainer;
        if( container == null ) {
            editor.getActivity().getKeyboardView().attachMenu( rootView, this );
            return;
        }
        // A view that still has a parent cannot be added to another, so it is detached first; this
        // also lets attachView run again.
        ViewUtils.removeFromParent( rootView );
        container.addView( rootView );
    }

    @Override
    protected void closeMenu() {
        // activeMenu is shared by all menus, so it is cleared only while it still points at this
        // one.
        if( activeMenu == this )
            activeMenu = null;
        JbKbdView keyboard = editor.getActivity().getKeyboardView();
        if( keyboard != null )
            keyboard.hideMenu( rootView );
        else
            ViewUtils.removeFromParent( rootView );
    }
}
