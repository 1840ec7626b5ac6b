/*
 * Saves three vibration durations from the settings dialog on button -1, then makes a live
 * feedback helper reload them; other buttons discard the edits.
 */
package com.talrino.JbakKeyboare;

import android.content.SharedPreferences;
import android.view.View;

import com.talrino.ctrl.IntEditor;

final class VibroSettingsListener
  implements com.talrino.dlg.ButtonCallback
{
  private SharedPreferences preferences;
  private View view;
  
  VibroSettingsListener(SharedPreferences p_preferences, View p_view)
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
      // The values are stored as strings and are read from the same editor ids that the long-press
      // timing dialog uses.
      editor.putString("vibro_short_duration", ((IntEditor)view.findViewById(R.id.long_press)).getValue()+"");
      editor.putString("vibro_long_duration", ((IntEditor)view.findViewById(R.id.first_repeat)).getValue()+"");
      editor.putString("vibro_repeat_duration", ((IntEditor)view.findViewById(R.id.next_repeat)).getValue()+"");
      editor.commit();
      if (FeedbackHelper.instance != null) {
        FeedbackHelper.instance.loadPrefs();
      }
    }
  }
}
