package com.talrino.util;

import java.lang.reflect.Field;

/** Holds a public field, found by name, as key.
 */
final class
        FieldRef extends Wrapper {
    private FieldRef(Class<?> fromClass, String attributeName) {
    try {
        // getField finds only public fields. On any failure the error is logged and key stays
        // null.
        Field f = fromClass.getField(attributeName);
        if (!f.isAccessible()) f.setAccessible(true);
        key = f;
    } catch (Throwable e) {
        DebugLog.logError(e);
    }
}
    FieldRef() {
        this(Character.class,"value");
    }
}
