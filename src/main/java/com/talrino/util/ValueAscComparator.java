package com.talrino.util;

import java.util.Comparator;

/** Compares objects by their numeric value, ascending. */
final class ValueAscComparator implements Comparator{
        @Override
        public final int compare(Object obj1, Object obj2) {
            // Non-numbers count as Double.MIN_VALUE.
            return Double.compare(Pair.toDouble(obj1), Pair.toDouble(obj2));
        }
    }
