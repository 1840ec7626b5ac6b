package com.talrino.ctrl;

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
        // Bit 1 is bold and bit 2 is italic, as read by updateViews. Each box sets or clears only
        // its own bit, so the other style survives.
        if( view.getId() == R.id.es_font_bold ) {
                if( checked )
                    settings.settings.setStyle( settings.settings.getStyle() | 1 );
                else
                    settings.settings.setStyle( KeyboardUtils.clearFlag( settings.settings.getStyle(), 1 ) );
        }
        else if( view.getId() == R.id.es_font_italic ) {
                if( checked )
                    settings.settings.setStyle( settings.settings.getStyle() | 2 );
                else
                    settings.settings.setStyle( KeyboardUtils.clearFlag( settings.settings.getStyle(), 2 ) );
        }
        // setChecked inside updateViews lands here as well. The updating flag keeps that from
        // saving.
        if( !settings.updating )
            settings.saveSettings();
    }
}
