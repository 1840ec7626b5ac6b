/*
 * Per-listener bookkeeping for the handler registry: it holds the listener strongly or through a
 * WeakValue, flags for broadcast delivery and activity, a tag, and a per-message-code cache.
 */
package com.talrino.util;

import com.talrino.JbakKeyboare.App;

/**
 * The cache is allocated only when App.isDebug() holds. Otherwise removeCached always returns null.
 */
public final class HandlerInfo extends Wrapper
{
   /**
    * repeating makes ListenerHandler deliver registry broadcasts to this listener; register sets
    * it, but entries created by sendDelayed don't have it.
    */
   boolean repeating, active = false;
   private PropertyList cache;
   private String tag;

   public final void clearCache() {
      if (cache != null)
         cache.clear();
   }

   public final Object removeCached(int what) {
      return (cache == null || cache.isEmpty())
            ? null : cache.removeValue(Integer.valueOf(what));
   }

   @Override
   public final String toString() {
      TextBuilder tb = TextBuilder.ofText(tag);
      if (cache != null)
         tb.appendText(cache.toString());
      return tb.build();
   }

   public HandlerInfo(Object value, boolean weak, boolean repeatedHandling) {
      super(value);
      this.repeating = repeatedHandling;
      if (App.isDebug()) this.cache = new PropertyList(new NaturalSortedMap());
      tag = DebugLog.className(value);
      key = weak ? new WeakValue(value) : value;
   }
}
