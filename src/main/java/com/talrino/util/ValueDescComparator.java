package com.talrino.util;

import java.util.Comparator;

/** Compares objects by their numeric value, descending. */
final class ValueDescComparator implements Comparator{
        @Override
        public final int compare(Object obj1, Object obj2) {
            // Negates the ascending result; equal numbers still give 0.
            return 0- Double.compare(Pair.toDouble(obj1), Pair.toDouble(obj2));
        }
    }
