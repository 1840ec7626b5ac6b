/*
 * A settings panel for one TextStyle stored under a preference key, covering typeface, bold,
 * italic and size. The style is read from preferences, or from the defaults when nothing is
 * stored, and updateViews copies it into the widgets. Each widget's listener edits textStyle in
 * place and then saves it. Saving is skipped while updating is true, which updateViews sets so
 * that its own setChecked and setValue calls write nothing to preferences.
 */
package com.talrino.ctrl;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.talrino.JbakKeyboare.App;
import com.talrino.JbakKeyboare.AppPrefs;
import com.talrino.JbakKeyboare.KeyboardUtils;
import com.talrino.JbakKeyboare.R;
import com.talrino.JbakKeyboare.TextStyle;

public class FontSettings extends MagicLinearLayout {

    TextStyle textStyle = new TextStyle();
    /**
     * True while updateViews fills the widgets; every listener checks it before saving.
     */
    boolean updating = false;
    private TextView typefaceView;
    private CheckBox boldBox;
    private CheckBox italicBox;
    private IntEditor sizeEditor;
    private String settingsKey;
    private TextStyle defaultSettings;
    private CompoundButton.OnCheckedChangeListener changeListener;

    public FontSettings( Context context, String tag, TextStyle initial ) {
        super( context );
        changeListener = new StyleCheckListener( this );
        settingsKey = tag;
        defaultSettings = initial;
        LayoutInflater.from( getContext() ).inflate( R.layout.settings_font, this );
        // loadFromPrefs returning false means nothing is stored under the key, so the defaults are
        // used.
        if( !textStyle.loadFromPrefs( settingsKey ) )
            loadSettings();
        typefaceView = ( (TextView) findViewById( R.id.typeface ) );
        typefaceView.setOnClickListener( new FontTypefaceClickListener( this ) );
        boldBox = ( (CheckBox) findViewById( R.id.es_font_bold ) );
        boldBox.setOnCheckedChangeListener( changeListener );
        italicBox = ( (CheckBox) findViewById( R.id.es_font_italic ) );
        italicBox.setOnCheckedChangeListener( changeListener );
        sizeEditor = ( (IntEditor) findViewById( R.id.es_font_size ) );
        // Sizes run from 10 to 300, and holding a size button steps by 2, then 4, then 6 as the
        // press lengthens.
        sizeEditor.setRange( 10, 300 );
        sizeEditor.setSteps( new int[] { 2, 4, 6 } );
        sizeEditor.setListener( new FontSizeListener( this ) );
        findViewById( R.id.defaultValue ).setOnClickListener( new DefaultValueClickListener( this ) );
        updateViews();
    }

    public FontSettings( Context context, String tag ) {
        this( context, tag, null );
    }

    /**
     * updateViews pushes the size into the editor while updating is true, so this call changes the
     * style but does not save it.
     */
    public final void setFontSize( int size ) {
        textStyle.setSize( size );
        updateViews();
    }

    final void updateViews() {
        updating = true;
        boldBox.setChecked( KeyboardUtils.hasFlag( textStyle.getStyle(), Typeface.BOLD ) );
        italicBox.setChecked( KeyboardUtils.hasFlag( textStyle.getStyle(), Typeface.ITALIC ) );
        String[] fonts = App.getRes().getStringArray( R.array.array_fonts );
        typefaceView.setText( fonts[TextStyle.typefaceToIndex( textStyle.getTypeface() )] );
        // A zero size brings in the defaults, which replace the whole textStyle and not only its
        // size.
        if( textStyle.getSize() == 0.0F )
            loadSettings();
        sizeEditor.setValue( textStyle.getSizeValue().intValue() );
        updating = false;
    }

    public void saveSettings() {
        textStyle.save( AppPrefs.getOrOpenPrefs(), settingsKey );
    }

    public final TextStyle getTextStyle() {
        return textStyle;
    }

    public final int getFontSize() {
        return textStyle.getSizeValue();
    }

    public final TextView getSizeView() {
        return sizeEditor.valueView;
    }

    /**
     * Takes a copy of defaultSettings, so later edits leave the caller's object as it was.
     */
    final void loadSettings() {
        if( defaultSettings != null )
            textStyle = new TextStyle( defaultSettings );
        else
            textStyle = TextStyle.fontForKey( settingsKey );
    }

}
