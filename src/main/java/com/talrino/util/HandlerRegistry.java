/*
 * Keeps message listeners in a LongSortedMap keyed by hash code and drives the shared Android
 * Handler for them. A message for one listener carries that listener's token as obj, so pending
 * messages can be removed per listener and code. post carries the registry itself, which
 * ListenerHandler broadcasts to repeating entries. Listeners with equal hash codes share one
 * entry, and only find is synchronized.
 */
package com.talrino.util;

import android.os.Message;

import java.util.List;

public final class HandlerRegistry
{
   LongSortedMap entries = new LongSortedMap();

   /**
    * Finds the entry of the listener and marks it inactive,
    * or adds a new entry if `create` is set
    */
   private synchronized MessageToken find(MessageListener listener, boolean create, boolean weakReference, boolean repeatedHandling) {
      long hc = listener.hashCode();
      int index = entries.findLong(hc);
      MessageToken e = null;
      if (index >= 0) {
         e = (MessageToken)entries.get(index);
         if (e == null) DebugLog.log("Null handler");
         HandlerInfo info = (HandlerInfo)e.key;
         info.active = false;
      }
      else if (create)
         e = (MessageToken)entries.insertAt(index, new MessageToken(listener, weakReference, repeatedHandling));
      return e;
   }

   public final LongSortedMap getEntries() { return entries; }

   /**
    * Held weakly and marked repeating, so the listener also receives post broadcasts.
    */
   public final void register(MessageListener listener) {
      find(listener, true, true, true);
   }

   public static void post(int what, int callDelay) {
      Message msg = MessageListener.handler.obtainMessage(what, MessageListener.registry);
      if (callDelay <= 0)
         MessageListener.handler.sendMessage(msg);
      else
         MessageListener.handler.sendMessageDelayed(msg, callDelay);
   }

   public final void sendTo(int what, MessageListener handler) {
      sendDelayed(what, handler, -1L);
   }

   /**
    * Cancels a pending message with the same code for this listener first, so calls reschedule
    * rather than stack. For example, sendDelayed(3, l, 500) twice, 100 ms apart, delivers once,
    * about 500 ms after the second call. A delay below 1 sends at once.
    */
   public final void sendDelayed(int what, MessageListener handler, long callDelay) {
      MessageToken e = find(handler, true, true, false);
      if (e == null) {
         DebugLog.fail("Can't add handler");
         return;
      }
      boolean prev = ((HandlerInfo)e.key).active;
      cancel(what, e);
      ((HandlerInfo)e.key).removeCached(what);
      Message msg = MessageListener.handler.obtainMessage(what, e);
      if (callDelay < 1L)
         MessageListener.handler.sendMessage(msg);
      else
         MessageListener.handler.sendMessageDelayed(msg, callDelay);
   }

   private static void cancel(int message, Object token) {
      if (token != null)
         MessageListener.handler.removeMessages(message, token);
   }

   /**
    * Clears the listener's whole cache, though only the given code is cancelled.
    */
   public final void removeMessage(int message, MessageListener handler) {
      MessageToken messageToken = find(handler, false, false, false);
      if (messageToken != null)
         ((HandlerInfo)messageToken.key).clearCache();
      cancel(message, messageToken);
   }

   /**
    * Removes the entry by index from the map's value list, then drops all its pending messages and
    * callbacks.
    */
   public final void unregister(MessageListener handler) {
      int handlerIndex = entries.findLong(handler.hashCode());
      if (handlerIndex >= 0) {
         List list = (List)entries.getValue();
         MessageToken e = (MessageToken)list.remove(handlerIndex);
         cancelEntry(e);
      }
   }

   public final void cancelAll(MessageListener handler) {
      cancelEntry(find(handler, false, false, false));
   }

   private static void cancelEntry(MessageToken entry) {
      if (entry != null && entry.value != null) {
         MessageListener.handler.removeCallbacksAndMessages(entry);
         HandlerInfo info = (HandlerInfo)entry.key;
         info.clearCache();
      }
   }
}
