/*
 * Saves the three timing values from the long-press settings dialog when button -1 is clicked,
 * then makes a live repeat handler reload them; any other button discards the edits.
 */
package com.talrino.JbakKeyboare;

import android.content.SharedPreferences;
import android.view.View;

import com.talrino.ctrl.IntEditor;

final class LongPressSettingsListener
  implements com.talrino.dlg.ButtonCallback
{
  private SharedPreferences preferences;
  private View view;
  
  LongPressSettingsListener(SharedPreferences p_preferences, View p_view)
  {
    preferences = p_preferences;
    view = p_view;
  }
  
  @Override
  public final void onButtonClick(int p_which, com.talrino.dlg.DialogBuilder p_dialog)
  {
    if (p_which == -1)
    {
      SharedPreferences.Editor editor = preferences.edit();
      editor.putInt("int_long_press", ((IntEditor)view.findViewById(R.id.long_press)).getValue());
      editor.putInt("int_first_repeat", ((IntEditor)view.findViewById(R.id.first_repeat)).getValue());
      editor.putInt("int_next_repeat", ((IntEditor)view.findViewById(R.id.next_repeat)).getValue());
      // commit stores the values synchronously, before the running handler, if there is one,
      // reloads them.
      editor.commit();
      if (KeyRepeatHandler.instance != null) {
        KeyRepeatHandler.instance.loadPrefs();
      }
    }
  }
}
