/*
 * Each duration change starts a new thread running FeedbackTask with the editor's value, so the
 * callback returns at once. The helper comes from the JbKbdPreference instance.
 */
package com.talrino.JbakKeyboare;

import com.talrino.ctrl.IntEditor;

final class VibroPreviewListener
  implements com.talrino.ctrl.EditorCallback
{
  /**
   * Each change in a vibration duration editor tries one vibration of the editor's current value.
   */
  @Override
  public final void onEditor(IntEditor p_editor)
  {
    FeedbackHelper helper = FeedbackHelper.get(JbKbdPreference.instance);
    int value = p_editor.getValue();
    new Thread(new FeedbackTask(helper, value)).start();
  }
}
