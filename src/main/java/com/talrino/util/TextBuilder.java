/*
 * A chainable text builder over a StringBuffer. It puts one space between appended pieces unless
 * the last character is whitespace or noSpaces was called. Integer arguments are treated as
 * Android string resource ids and resolved through a Context that is held weakly. Per-instance
 * flags live in a FlagNames map made on first use. Buffers from create() come from FloatPool and
 * go back on build(), or else during finalization. Flag and key numbers are drawn in the static
 * block from shared counters.
 */
package com.talrino.util;

import android.content.Context;
import android.text.TextUtils;

import com.talrino.dlg.DialogBuilder;

import java.util.Iterator;

public class TextBuilder implements Appendable, CharSequence, Iterable {

    /**
     * Held through a WeakValue so this static field doesn't keep the Context alive. getContext
     * returns null once it is collected.
     */
    private static WeakValue contextRef;
    /**
     * Static initializers run in textual order, so this takes the value from reset before the
     * static block's nextFlag calls.
     */
    private static int noSpaceFlag = FlagSet.reset();
    private static int cacheCursorFlag;
    private static int releaseFlag;
    private static int cursorKey;

    public static final String SPACE = String.valueOf(' ');
    public static char ELLIPSIS = (char) 8230;
    public static char BULLET = (char) 8226;
    public static String EMPTY = "";
    private FlagMap store;

    static {
        // The first flag and the first two ids are drawn and thrown away. The kept values depend
        // on this exact sequence of calls.
        FlagSet.nextFlag();
        cacheCursorFlag = FlagSet.nextFlag();
        releaseFlag = FlagSet.nextFlag();
        Wrapper.nextId();
        Wrapper.nextId();
        cursorKey = Wrapper.nextId();
    }

    public static void setContext(Context context) {
        contextRef = new WeakValue(context);
    }

    private static Context getContext() {
        return contextRef == null ? null : (Context) contextRef.getValue();
    }

    public static TextBuilder of(Object arg) {
        return new TextBuilder(arg);
    }

    public static TextBuilder create() {
        getContext();
        return new TextBuilder(true);
    }

    public static TextBuilder ofText(String text) {
        return create().appendIfNotEmpty(text);
    }

    public static String toText(Object arg) {
        return resolve(null, arg);
    }

    public static String resolve(Context context, Object arg) {
        // A null context falls back to DialogBuilder.getAppContext(). If the resource lookup
        // fails, the number's own text is used, so 42 becomes "42". A null arg stays null.
        context = context != null ? context : DialogBuilder.getAppContext();
        if (arg instanceof Integer) {
            try {
                arg = context.getString((int) arg);
            } catch (Throwable t) {
                t.printStackTrace();
                arg = arg.toString();
            }
        } else {
            arg = arg == null ? null : arg.toString();
        }
        return (String) arg;
    }

    @Override
    public final int length() {
        return buffer.length();
    }

    @Override
    public char charAt(int pos) {
        return buffer.charAt(pos);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return buffer.subSequence(start, end);
    }


    /**
     * This initializer runs before the private constructor body, which then replaces the buffer.
     */
    StringBuffer buffer = new StringBuffer();

    private TextBuilder(boolean preloaded) {
        if (preloaded) {
            // A pooled buffer may still hold old text, so clear() runs after it is taken.
            buffer = FloatPool.obtain(StringBuffer.class);
        } else {
            buffer = new StringBuffer();
        }
        clear();
    }

    /**
     * Only Integer and String arguments append text. Anything else leaves the builder empty.
     */
    public TextBuilder(Object arg) {
        this(false);
        getContext();
        if (arg instanceof Integer) {
            appendInt((int) arg);
        } else if (arg instanceof String) {
            appendText((CharSequence) arg);
        }
    }

    public TextBuilder() {
        // Passes a Context, which is neither Integer nor String, so the builder starts empty.
        this(getContext());
    }

    /**
     * toString is taken before the buffer goes back to the pool. The builder must not be appended
     * to after this, because the buffer may be handed out again.
     */
    public final String build() {
        CharSequence text = toString();
        setFlag(releaseFlag);
        FloatPool.release(buffer);
        return (String) text;
    }

    @Override
    public String toString() {
        return buffer.toString();
    }

    @Override
    protected void finalize() {
        try {
            // Skips a second release when build already ran.
            if (!hasFlag(releaseFlag)) {
                FloatPool.release(buffer);
            }
            super.finalize();
        } catch (Throwable t) {
            // Rethrows any Throwable unchecked, since this finalize declares none.
            throw sneakyThrow(t);
        }
    }

    public final TextBuilder appendEllipsis() {
        return appendChar(ELLIPSIS);
    }

    /**
     * Every insert goes at the original end, so the characters stack up with no spacing. For
     * example, appendRepeat('-', 3) on "ab" gives "ab---".
     */
    public final TextBuilder appendRepeat(Character arg, int repeat) {
        int size = length();
        while (repeat-- > 0) {
            insertAt(size, arg);
        }
        return this;
    }

    private boolean hasFlag(int arg) {
        return store != null && store.isFlagSet(arg);
    }

    public final TextBuilder noSpaces() {
        return setFlag(noSpaceFlag);
    }

    private TextBuilder setFlag(int flag) {
        getStore().setFlagValue(flag, true);
        return this;
    }

    private FlagMap getStore() {
        if (store == null) {
            store = new FlagNames();
        }
        return store;
    }

    public final TextBuilder appendValue(Object value, boolean spaced) {
        String text = resolve(getContext(), value);
        if (text == null) {
            if (value == null) {
                text = "null";
            } else {
                text = value.toString();
            }
        }
        return appendSpaced(text, spaced);
    }

    public final TextBuilder appendObject(Object arg) {
        return appendText(DebugLog.identityString(arg));
    }

    public final TextBuilder appendText(CharSequence arg) {
        return appendSpaced(arg, !hasFlag(noSpaceFlag));
    }

    public static int compareChars(char first, char second) {
        return Character.compare(first, second);
    }

    public static final String format(CharSequence name, Object value, Object... attrs) {
        return TextBuilder.create()
                .appendPairs(name, value, attrs)
                .build();
    }

    public final TextBuilder appendPairs(CharSequence name, Object value, Object... attrs) {
        appendPair(name, value);
        // attrs are read as name/value pairs. An odd count makes attrs[i + 1] go out of bounds.
        for (int i = 0; i < attrs.length; i += 2) {
            appendPair(attrs[i].toString(), attrs[i + 1]);
        }
        return TextBuilder.this;
    }

    public final TextBuilder appendPair(CharSequence name, Object value) {
        // A null name appends nothing. Name and value go through appendText, so on an empty
        // builder appendPair("a", 1) gives "a= 1": the '=' isn't whitespace, so a space comes
        // before the value.
        return name == null ? TextBuilder.this :
                appendText(name)
                .appendChar('=')
                .appendText(value == null ? null : value.toString());
    }

    public final TextBuilder appendCharIfAny(char arg) {
        if (length() > 0) {
            appendChar(arg);
        }
        return this;
    }

    public final TextBuilder appendSpaced(CharSequence text, boolean spaced) {
        if (text == null) {
            text = "null";
        }
        if (!hasFlag(noSpaceFlag)) {
            // A space is added only when spacing is requested, the buffer isn't empty and its last
            // character isn't whitespace. So "x" then "y" gives "x y", but "x\n" then "y" gives
            // "x\ny".
            if (spaced && buffer.length() > 0) {
                int lastChar = buffer.codePointAt(buffer.length() - 1);
                if (!Character.isWhitespace(lastChar)) {
                    buffer.append(' ');
                }
            }
        }
        buffer.append(text);
        return this;
    }

    public final TextBuilder appendIfNotEmpty(CharSequence arg) {
        return TextUtils.isEmpty(arg) ? this : appendText(arg);
    }

    public final TextBuilder appendLong(long arg) {
        return appendText(String.valueOf(arg));
    }

    public final TextBuilder appendHex(int value, boolean prefixed) {
        return appendText((prefixed ? "0x" : EMPTY) + Integer.toHexString(value));
    }

    public final TextBuilder insertAt(int where, Object arg) {
        // Integers become resource text only when a Context exists. Otherwise the number is
        // inserted as digits.
        if (arg instanceof Integer && getContext() != null) {
            buffer.insert(where, textOf((int) arg));
        } else {
            buffer.insert(where, arg);
        }
        return this;
    }

    public final TextBuilder appendInt(int arg) {
        // Without a Context, textOf gives "No text res:" followed by the id.
        return appendSpaced(textOf(arg), !hasFlag(noSpaceFlag));
    }

    public final TextBuilder appendChar(char arg) {
        buffer.append(arg);
        return this;
    }

    public final TextBuilder appendQuoted(String arg) {
        return appendText("\"" + arg + "\"");
    }

    public final TextBuilder appendWrapped(char lhs, Object value, char rhs) {
        // The value is appended with no space after the opening character.
        return appendChar(lhs).appendValue(value, false).
                appendChar(rhs);
    }

    public final TextBuilder appendParens(Object arg) {
        return appendWrapped('(', arg, ')');
    }

    private static String textOf(int resId) {
        return (getContext() == null ? "No text res:" + resId : getContext().getString(resId));
    }

    public final TextBuilder appendString(Object arg) {
        return appendText(arg == null ? "null" : arg.toString());
    }

    public final TextBuilder deleteRange(int from, int to) {
        buffer.delete(from, to);
        return this;
    }

    @Override
    public Iterator iterator() {
        Cursor cursor = null;
        // With cacheCursorFlag set, one cursor is kept in the flag store and rewound on each call.
        // Otherwise a new cursor over this text is made on each call.
        if (hasFlag(cacheCursorFlag)) {
            cursor = (Cursor) getStore().getOr(cursorKey, null);
        }
        if (cursor == null) {
            cursor = IndexedIterator.CURSORS.ofCharSequence(TextBuilder.this);
            if (hasFlag(cacheCursorFlag)) {
                cursor = (Cursor) getStore().putValue(cursorKey, cursor).key;
            }
        }
        return cursor.rewind();
    }

    @Override
    public Appendable append(char arg) {
        return appendChar(arg);
    }

    @Override
    public Appendable append(CharSequence arg) {
        return appendSpaced(arg, false);
    }

    @Override
    public Appendable append(CharSequence text, int start, int end) {
        return null;
    }

    public final TextBuilder appendNewline() {
        // Goes through insertAt, so no space is added before the newline.
        return insertAt(length(), '\n');
    }

    public final boolean isEmpty() {
        return TextUtils.isEmpty(buffer);
    }

    public final TextBuilder appendEntry(Object key, Object value) {
        // Key and value are joined by ':' with no spaces around it.
        return appendSpaced(stringOf(key), false)
                .appendChar(':')
                .appendSpaced(stringOf(value), false);
    }

    public final TextBuilder clear() {
        // Empties only the text. Flags in the store are kept.
        buffer.setLength(0);
        return TextBuilder.this;
    }

    private static String stringOf(Object key) {
        return key == null ? "null" : key.toString();
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable escapes unchanged. The
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }

}
