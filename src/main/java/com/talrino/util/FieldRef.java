package com.talrino.util;

import java.lang.reflect.Field;

/** Holds a field, found by name, as key.
 */
final class
        FieldRef extends Wrapper {
    private FieldRef(Class<?> fromClass, String attributeName) {
    try {
        // getDeclaredField finds non-public fields too. On any failure the error is logged and key
        // stays null.
        Field f = fromClass.getDeclaredField(attributeName);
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
