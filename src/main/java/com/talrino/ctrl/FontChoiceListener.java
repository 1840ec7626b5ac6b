/*
 * Applies the typeface picked in the font list dialog, passing the chosen position through
 * TextStyle.typefaceToIndex. It then refreshes the views and saves unless a view refresh is
 * running.
 */
package com.talrino.ctrl;

import android.content.DialogInterface;

import com.talrino.JbakKeyboare.TextStyle;

final class FontChoiceListener implements DialogInterface.OnClickListener {

    private FontSettings settings;

    FontChoiceListener( FontSettings fontSettings ) {
        settings = fontSettings;
    }

    @Override
    public final void onClick( DialogInterface dialog, int which ) {
        settings.textStyle.setTypeface( TextStyle.typefaceToIndex( which ) );
        settings.updateViews();
        if( !settings.updating )
            settings.saveSettings();
    }
}
