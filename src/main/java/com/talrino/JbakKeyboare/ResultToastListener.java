/*
 * Applies the preference screen's settings on click, reports the result code as a toast, and
 * reopens the screen unless a restart was requested.
 */
package com.talrino.JbakKeyboare;

final class ResultToastListener
  implements com.talrino.dlg.ButtonCallback
{
  private boolean restart;
  private JbKbdPreference preference;
  
  ResultToastListener(JbKbdPreference p_keyboardPreference, boolean p_restart)
  {
    preference = p_keyboardPreference;
    restart = p_restart;
  }
  
  @Override
  public final void onButtonClick(int p_which, com.talrino.dlg.DialogBuilder p_dialog)
  {
    int code = preference.applySettings(restart);
    try
    {
      // Code 0 shows ERROR, code 1 shows the system OK string, and any other code shows no toast.
      // Exceptions from this point on are swallowed, but exceptions from applySettings above are
      // not.
      if (code == 0) {
        android.widget.Toast.makeText(preference.getApplicationContext(), "ERROR", android.widget.Toast.LENGTH_LONG).show();
      } else if (code == 1) {
        android.widget.Toast.makeText(preference.getApplicationContext(), android.R.string.ok, android.widget.Toast.LENGTH_LONG).show();
      }
      if (!restart)
      {
        preference.finish();
        preference.startActivity(preference.getIntent());
      }
      return;
    }
    catch (Throwable t) {}
  }
}
