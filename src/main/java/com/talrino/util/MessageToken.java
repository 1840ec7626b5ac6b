/*
 * Pair used three ways: as a registry entry holding a HandlerInfo, as a tracking entry with a
 * message and a weakly held object, and as a float value with a Point key. Accessors cast to the
 * type their use expects, so getX and getY need a Point key and getFloatValue needs a Float value.
 */
package com.talrino.util;

import android.content.SharedPreferences;
import android.graphics.Point;
import com.talrino.JbakKeyboare.AppPrefs;

public final class MessageToken extends Pair<Object, Object>
{
   public MessageToken() { }

   public MessageToken(String key, Object token) {
      set(key, new WeakValue(token));
   }

   public final Object getTarget() {
      return ((HandlerInfo)key).getReferent(true);
   }

   /**
    * An object implementing both interfaces is removed from both.
    */
   public static void unregister(Object obj) {
      if (obj instanceof MessageListener)
         MessageListener.registry.unregister((MessageListener)obj);
      if (obj instanceof SharedPreferences.OnSharedPreferenceChangeListener)
         AppPrefs.getPrefs().unregisterOnSharedPreferenceChangeListener(
                 (SharedPreferences.OnSharedPreferenceChangeListener)obj);
   }

   /**
    * Reuses an existing Point, allocating only on the first call.
    */
   public final MessageToken setPoint(int left, int top) {
      if (key == null)
         key = new Point(left, top);
      else
         ((Point)key).set(left, top);
      return this;
   }

   public final int getX() {
      return ((Point)key).x;
   }

   public final int getY() {
      return ((Point)key).y;
   }

   public final float getFloatValue() {
      return (Float)value;
   }

   public MessageToken(Object target, boolean weakReference, boolean repeatedHandling) {
      set(Long.valueOf(target.hashCode()), new HandlerInfo(target, weakReference, repeatedHandling));
   }
   public MessageToken(float value, int x, int y) {
      this.value = Float.valueOf(value);
      setPoint(x, y);
   }
}
