/*
 * Resets a FontSettings to its defaults. updating stays true while the views refresh, so each
 * listener they trigger skips saving, and then a single save runs.
 */
package com.talrino.ctrl;

import android.view.View;

final class DefaultValueClickListener implements View.OnClickListener {

    private FontSettings settings;

    DefaultValueClickListener( FontSettings fontSettings ) {
        settings = fontSettings;
    }

    @Override
    public final void onClick( View view ) {
        settings.updating = true;
        settings.loadSettings();
        settings.updateViews();
        settings.updating = false;
        if( !settings.updating )
            settings.saveSettings();
    }
}
