/*
 * Copies the size editor's value into the style and saves it, unless FontSettings is filling its
 * views.
 */
package com.talrino.ctrl;

final class FontSizeListener implements EditorCallback {

    private FontSettings settings;

    FontSizeListener( FontSettings fontSettings ) {
        settings = fontSettings;
    }

    @Override
    public final void onEditor( IntEditor editor ) {
        settings.textStyle.setSize( editor.getValue() );
        if( !settings.updating )
            settings.saveSettings();
    }
}
