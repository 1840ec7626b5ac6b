/*
 * Turns a fling that starts on one key and ends off that key into a swipe on the starting key,
 * provided one direction dominates and the speed is high enough.
 */
package com.talrino.JbakKeyboare;

import android.view.MotionEvent;

import com.talrino.keyboard.KeyInfo;

final class SwipeGestureListener
  extends android.view.GestureDetector.SimpleOnGestureListener
{
  /**
   * Weak reference to the view; once the view is collected, flings are ignored.
   */
  com.talrino.util.WeakValue handler;
  private int minVelocity = 150;
  private float minRatio = 1.5F;
  
  @Override
  public final boolean onFling(MotionEvent start, MotionEvent end, float velX, float velY)
  {
    float dX = end.getX() - start.getX();
    float dY = end.getY() - start.getY();
    float absX = Math.abs(dX);
    float absY = Math.abs(dY);
    JbKbdView view = (JbKbdView)handler.getValue();
    if (view == null) {
      return false;
    }
    KeyInfo firstKey = view.getKeyAt(start.getX(), start.getY());
    if (firstKey == null) {
      return false;
    }
    KeyInfo secondKey = view.getKeyAt(end.getX(), end.getY());
    boolean differ = secondKey != firstKey;
    com.talrino.util.DebugLog.log("Gesture", com.talrino.util.TextBuilder.create().appendEntry("FirstKey", firstKey).appendEntry("SecondKey", secondKey).appendPair("velX", Float.valueOf(velX)).appendPair("velY", Float.valueOf(velY)).build());
    // Horizontal is checked first. For example, a move of 60 by 30 px has a ratio of 2.0, and with
    // velX -400 it gives direction 0, or 2 if velX is positive. With no movement at all both ratio
    // tests pass, so horizontal wins.
    if ((differ) && ((absY == 0.0F) || (absX / absY >= minRatio)) && (Math.abs(velX) > minVelocity))
    {
      int direction = 0;
      if (velX > 0.0F) {
        direction = 2;
      }
      view.performSwipe(firstKey, direction);
      return true;
    }
    // Vertical swipes also need the two velocities in at least a 1.5 ratio. Direction is 1 for
    // velY at or below zero and 3 above it.
    if ((differ) && ((absX == 0.0F) || (absY / absX >= minRatio)) && (Math.abs(velY) > minVelocity) && ((velX == 0.0F) || (Math.abs(velY / velX) >= minRatio)))
    {
      int direction = 1;
      if (velY > 0.0F) {
        direction = 3;
      }
      view.performSwipe(firstKey, direction);
      return true;
    }
    return false;
  }
}
