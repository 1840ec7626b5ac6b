/*
 * Forwards keyboard view callbacks to the view's key handler. onPress starts auto-repeat or a
 * delayed long-press message. onRelease cancels these and either hands a tagged key to the popup
 * menu or reports the key as released. onKey lets the key perform itself before falling back to a
 * key action. Flag 2048 links them: onRelease clears it on each release and sets it after the
 * popup-menu hand-off, and onKey ignores keys that carry it.
 */
package com.talrino.JbakKeyboare;

import com.talrino.keyboard.KeyInfo;

final class KeyboardViewListener
  implements android.inputmethodservice.KeyboardView.OnKeyboardActionListener
{
  private JbKbdView view;
  
  KeyboardViewListener(JbKbdView p_view)
  {
    view = p_view;
  }
  
  @Override
  public final void onKey(int p_primaryCode, int[] p_keyCodes)
  {
    KeyInfo currentKey = view.findKey(p_primaryCode);
    if ((currentKey == null) || (currentKey.hasFlag(2048))) {
      return;
    }
    // The key popup is shown only for keys with at least one code, and only while popup setting 8
    // is on.
    if ((KeyboardPopup.getInstance().isSet(8)) && (currentKey != null) && (currentKey.codes != null) && (currentKey.codes.length > 0)) {
      KeyboardPopup.getInstance().showForKey(view, currentKey, false);
    }
    boolean timed = (view.keyHandler instanceof ServiceJbKbd) && com.talrino.util.DebugLog.startTimer();
    if (!view.pressState.isActive()) {
      view.pressState.setState(1);
    }
    if (!currentKey.perform(view.keyHandler, false) && 
      JbKbdView.sendKeyEvents)
    {
      int primary;
      // A key with zero or one code sends its own code; a multi-code key sends the code the view
      // reported, so a key with codes {97, 98} reported as 98 sends 98.
      if ((currentKey.codes == null) || (currentKey.codes.length <= 1)) {
        primary = currentKey.getCode();
      } else {
        primary = p_primaryCode;
      }
      view.keyHandler.onKeyAction(currentKey, primary, null);
    }
    if (timed) {
      com.talrino.util.DebugLog.logElapsed(view, "on key");
    }
  }
  
  @Override
  public final void onPress(int primaryCode)
  {
    ExtKeyboard curKbd = (ExtKeyboard)view.getKeyboard();
    KeyInfo key = curKbd.findKeyByCode(primaryCode);
    if (key == null) {
      return;
    }
    if (view.pressState.isActive()) {
      view.pressState.setState(1);
    }
    // Keys with flag 1024 repeat. Otherwise a key with a long-press action gets message 7 after
    // longPressDelay, and onRelease cancels that message.
    if (view.repeatHandler != null) {
      if (key.hasFlag(1024))
      {
        view.repeatingKey = key;
        view.repeatHandler.scheduleRepeat(key, true);
      }
      else if (key.hasLongPress())
      {
        KeyRepeatHandler handler = view.repeatHandler;
        handler.sendMessageDelayed(handler.obtainMessage(7, key), handler.longPressDelay);
      }
    }
    if (JbKbdView.sendKeyEvents) {
      view.keyHandler.onKeyStateChanged(true, key);
    }
  }
  
  @Override
  public final void swipeDown() {}
  
  @Override
  public final void swipeLeft() {}
  
  @Override
  public final void onRelease(int primaryCode)
  {
    if (view.repeatHandler != null)
    {
      // These are cancelled before the key lookup, so a pending repeat or long press stops even
      // when the key cannot be found.
      view.repeatHandler.removeMessages(6);
      view.repeatHandler.removeMessages(7);
    }
    KeyInfo key = view.findKey(primaryCode);
    if (key == null) {
      return;
    }
    key.setFlag(2048, false);
    if ((key.getCode() == -501) || (key.getCode() == -509)) {
      VoiceRecognizer.getInstance().stopListening();
    }
    if ((key.getCode() == -512) && (key.getTag() != null))
    {
      new KbdPopupMenu().handleTag(key.getTag(), view);
      key.setFlag(2048, true);
    } else if (JbKbdView.sendKeyEvents) {
      view.keyHandler.onKeyStateChanged(false, key);
    }
  }
  
  @Override
  public final void onText(CharSequence text)
  {
    view.keyHandler.onKeyAction(null, 0, text);
  }
  
  @Override
  public final void swipeRight() {}
  
  @Override
  public final void swipeUp() {}
}
