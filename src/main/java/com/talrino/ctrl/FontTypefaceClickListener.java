/*
 * Opens a list dialog of the font names in array_fonts when the typeface text is tapped.
 * updateViews labels the typeface from the same array, and FontChoiceListener handles the pick.
 */
package com.talrino.ctrl;

import android.view.View;

import com.talrino.JbakKeyboare.App;
import com.talrino.JbakKeyboare.R;
import com.talrino.dlg.DialogBuilder;

final class FontTypefaceClickListener implements View.OnClickListener {

    private FontSettings settings;

    FontTypefaceClickListener( FontSettings fontSettings ) {
        settings = fontSettings;
    }

    @Override
    public final void onClick( View view ) {
        String[] fonts = settings.getResources().getStringArray( R.array.array_fonts );
        DialogBuilder.showList( settings.getContext(), App.getStr( R.string.set_key_fonts ), new FontChoiceListener( settings ), fonts );
    }
}
