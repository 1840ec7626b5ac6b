/*
 * Fills each missing key with a new NestedCursor, the per-thread timer stack DebugLog uses.
 */
package com.talrino.util;

final class TimerMap extends FlagMap
{
   TimerMap(Iterable store) { super(store); }

   @Override
   public final Object createNewObject(Object key) {
      return new NestedCursor();
   }
}
