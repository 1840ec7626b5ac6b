/*
 * Callback base for drawable state changes, plus a membership test on state arrays.
 */
package com.talrino.cache;

public abstract class StateListener {

    public static final boolean contains(int stateId, int[] states) {
        for (int s : states) {
            if (s == stateId)
                return true;

        }
        return false;
    }

    public abstract void onStateChanged(Object stateSet, int[] states);
}
