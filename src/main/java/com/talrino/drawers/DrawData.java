/*
 * Record pairing drawn content with its cached rect and extra state.
 */
package com.talrino.drawers;

import com.talrino.util.Pair;

public final class DrawData extends Pair {
   Object extra;

   public DrawData(Object value) {
      this.set(value, (Object)null);
   }
}
