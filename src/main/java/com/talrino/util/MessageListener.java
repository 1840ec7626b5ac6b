/*
 * Callback for message codes, plus the shared registry and handler.
 */
package com.talrino.util;

import android.os.Handler;

public interface MessageListener
{
   void onMessage(int messageType);

   HandlerRegistry registry = new HandlerRegistry();
   Handler handler = new ListenerHandler();
}
