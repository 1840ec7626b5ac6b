/*
 * Keeps the bold and italic bits of the FontSettings style in step with its two check boxes. It
 * then saves the style unless FontSettings is filling its views.
 */
package com.talrino.ctrl;

import android.graphics.Typeface;
import android.widget.CompoundButton;

import com.talrino.JbakKeyboare.KeyboardUtils;
import com.talrino.JbakKeyboare.R;

final class StyleCheckListener implements CompoundButton.OnCheckedChangeListener {

    private FontSettings settings;

    StyleCheckListener( FontSettings fontSettings ) {
        settings = fontSettings;
    }

    @Override
    public final void onCheckedChanged( CompoundButton view, boolean checked ) {
        // Each box sets or clears only its own bit, as read by updateViews, so the other style
        // survives.
        if( view.getId() == R.id.es_font_bold ) {
                if( checked )
                    settings.textStyle.setStyle( settings.textStyle.getStyle() | Typeface.BOLD );
                else
                    settings.textStyle.setStyle( KeyboardUtils.clearFlag( settings.textStyle.getStyle(), Typeface.BOLD ) );
        }
        else if( view.getId() == R.id.es_font_italic ) {
                if( checked )
                    settings.textStyle.setStyle( settings.textStyle.getStyle() | Typeface.ITALIC );
                else
                    settings.textStyle.setStyle( KeyboardUtils.clearFlag( settings.textStyle.getStyle(), Typeface.ITALIC ) );
        }
        // Checks made by updateViews arrive with updating true, so they change the style but write
        // nothing. A change on any other view changes no bit but still leads to a save.
        if( !settings.updating )
            settings.saveSettings();
    }
}
