/*
 * Dispatches messages from the shared handler. Registry broadcasts go to every repeating listener
 * and drop entries whose target is gone. A token message clears that code from its cache and
 * reaches its listener only if the listener is still reachable.
 */
package com.talrino.util;

import android.os.Handler;
import android.os.Message;

import java.util.List;

final class ListenerHandler extends Handler
{
   @Override
   public final void handleMessage(Message msg) {
      if (msg.obj instanceof HandlerRegistry) {
         HandlerRegistry registry = (HandlerRegistry)msg.obj;
         // Walks from the end so removing an entry doesn't shift those still to be visited.
         for (int i = registry.getEntries().size() - 1; i >= 0; i--) {
            MessageToken e = (MessageToken)registry.entries.get(i);

            Object target = e.getTarget();

            if (target == null) {
               List list = (List)registry.entries.getValue();
               list.remove(i);
            }
            else if (target instanceof MessageListener
                    && e.key != null && ((HandlerInfo)e.key).repeating)
               ((MessageListener)target).onMessage(msg.what);
         }
      }
      else if (msg.obj instanceof Pair) {
         MessageToken token = (MessageToken)msg.obj;
         if (token.key != null) {
            ((HandlerInfo)token.key).removeCached(msg.what);
            MessageListener listener = (MessageListener)token.getTarget();
            if (listener != null)
               listener.onMessage(msg.what);
         }
      }
   }
}
