package com.talrino.JbakKeyboare;

public final class GestureHandler
  extends android.view.GestureDetector
{
  /**
   * SwipeGestureListener recognizes the swipes and holds the view only through a WeakValue.
   */
  public GestureHandler(JbKbdView view)
  {
    super(view.getContext(), createListener(view));
  }
  
  // The listener only keeps a weak reference to the keyboard view
  private static SwipeGestureListener createListener(JbKbdView view)
  {
    SwipeGestureListener listener = new SwipeGestureListener();
    listener.handler = new com.talrino.util.WeakValue(view);
    return listener;
  }
}
