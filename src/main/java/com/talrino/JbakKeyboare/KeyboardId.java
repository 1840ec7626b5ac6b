/*
 * Identifies a keyboard in one of two ways. The first is a plain layout spec, whose suffix gives
 * wide or two-sided flags and a name resource. The second is a conv descriptor: conv_header, the
 * language code, a layout name and serialized TextFormat options, joined by "-_=". The conv
 * methods split the descriptor back into these parts to read or replace options, to build a
 * display name and to load a ConvKeyboard from the kbd.all asset. withParam and withOptions change
 * this instance and return it.
 */
package com.talrino.JbakKeyboare;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import com.talrino.util.PropertyList;

public class KeyboardId {

    /**
     * The header itself ends in the separator, so removing its length leaves
     * "code-_=layout-_=options".
     */
    private static final String conv_header = "@conv@-_=";
    /**
     * Bit 1 marks a wide layout and bit 2 a two-sided one, as read by isWide and isTwoSided.
     */
    private byte flags = 0;
    public Language store;
    private int nameResId;
    public String descriptor = null;
    com.talrino.text.ConvKeyboard loadedKeyboard;

    /**
     * Copies every field but loadedKeyboard, so the copy loads its own keyboard when first asked.
     */
    public KeyboardId(KeyboardId id) {
        store = id.store;
        nameResId = id.nameResId;
        flags = id.flags;
        descriptor = id.descriptor;
    }

    public KeyboardId(Language store, String spec, boolean twoSides) {
        this.store = store;
        descriptor = spec;

        // Only one branch runs: twoSides sets bit 2 and leaves nameResId at zero; e.g. "en_wide"
        // sets bit 1 and the wide name.
        if (twoSides)
            flags += 2;
        else if (spec.endsWith("_wide")) {
            flags++;
            nameResId = R.string.kbd_name_wide;
        } else if (spec.endsWith("two_sides"))
            nameResId = R.string.kbd_name_2_sides;
        else if (spec.endsWith("qwerty_tablet"))
            nameResId = R.string.kbd_name_qwerty_tablet;
        else if (spec.endsWith("qwerty"))
            nameResId = R.string.kbd_name_qwerty;
    }

    public KeyboardId(String layoutName, Language store, com.talrino.text.TextFormat options) {
        this.store = store;
        setConvDescriptor(layoutName, options);
    }

    private void setConvDescriptor(String layoutName, com.talrino.text.TextFormat options) {
        descriptor = conv_header + store.code + "-_=" + layoutName + "-_=" + options.toString();
    }

    public final KeyboardId withParam(String name, int value) {
        // Needs a conv descriptor, since splitDescriptor assumes the header is present.
        com.talrino.text.TextFormat options = parseOptions(descriptor);
        options.setProperty(name, value);
        withOptions(options);
        return this;
    }

    public final KeyboardId withOptions(com.talrino.text.TextFormat options) {
        String[] spec = splitDescriptor(descriptor);
        // Keeps the layout name from the descriptor but takes the language code from store.
        setConvDescriptor(spec[1], options);
        return this;
    }

    private static String[] splitDescriptor(String desc) {
        // E.g. "@conv@-_=en-_=qwerty-_=opts" gives ["en", "qwerty", "opts"]; split drops trailing
        // empty strings, so empty options leave only two parts.
        return desc.substring(conv_header.length()).split("-_=");
    }

    public static String getLayoutName(String desc) {
        return splitDescriptor(desc)[1];

    }

    public static com.talrino.text.TextFormat parseOptions(String desc) {
        String[] spec = splitDescriptor(desc);
        return com.talrino.text.TextFormat.parse(spec.length < 3 ? "" : spec[2]);
    }

    public final com.talrino.text.TextFormat getOptions() {
        return parseOptions(descriptor);
    }

    public final com.talrino.text.ConvKeyboard loadKeyboard() {
        String[] info = splitDescriptor(descriptor);
        com.talrino.text.TextFormat options = com.talrino.text.TextFormat.parse(info.length < 3 ? "" : info[2]);
        if (loadedKeyboard == null) {
            try (InputStream istream = App.getContext().getAssets().open("kbd.all")) {
                List layouts = com.talrino.text.LayoutEntry.read(new BufferedReader(new InputStreamReader(istream)), info[1]);
                // Any failure, including an empty result, is printed and leaves loadedKeyboard
                // null, so the next call tries again.
                com.talrino.text.LayoutEntry src = (com.talrino.text.LayoutEntry) layouts.get(0);
                src = com.talrino.text.LayoutEntry.parse(src.source);
                loadedKeyboard = new com.talrino.text.ConvKeyboard(options, src);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return loadedKeyboard;
    }

    public static boolean isConvDescriptor(String desc) {
        return desc != null && desc.startsWith(conv_header);
    }

    final public boolean isTwoSided() {
        return com.talrino.util.FlagSet.hasBits(flags, 2);
    }

    final public boolean isWide() {
        return com.talrino.util.FlagSet.hasBits(flags, 1);
    }

    final String getDisplayName() {
        String name;

        if (isConvDescriptor(descriptor)) {
            com.talrino.text.TextFormat format = parseOptions(descriptor);
            String layoutName = splitDescriptor(descriptor)[1];
            // E.g. width 10 gives "10 ". The two-sides name is added when the label option is
            // TextFormat.textChar. Then comes the full name from the language's extra names, so
            // with "qwerty" mapped to "Standard" the result is "10 Standard (qwerty)".
            name = String.valueOf(parseOptions(descriptor).getWidth()) + " ";
            if (format.getLabel() == com.talrino.text.TextFormat.textChar) {
                name += App.getStr(R.string.kbd_name_2_sides) + " ";
            }

            PropertyList names = (PropertyList) store.getOr(Language.extraType, null);
            String fullName = names == null ? layoutName : (String) names.getOr(layoutName, layoutName);

            if (fullName.equals(layoutName) == false) name += fullName + " (" + layoutName + ")";
            else
                name += fullName;

        } else
            name = nameResId != 0
                    ? App.getContext().getString(nameResId)
                    : descriptor != null
                    ? new File(descriptor).getName()
                    : "<undef>";

        return name;
    }

    final public boolean isEnabled() {
        return store.isFlagSet(Language.flagFixed);
    }

    /** True for the keyboards of the table named, e.g. "symbol" for both symbol tables. */
    final public boolean hasTable(String table) {
        // Unlike matchesLayout, this is a prefix match on the language code.
        return store.code.startsWith(table);
    }

    final public boolean matchesLayout(String layout) {
        return store.code.equals(layout);
    }

}
