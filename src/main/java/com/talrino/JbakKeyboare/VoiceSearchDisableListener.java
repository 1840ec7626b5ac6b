/*
 * Button -2 turns the own_voice_search preference off; every other button leaves it unchanged.
 */
package com.talrino.JbakKeyboare;

final class VoiceSearchDisableListener
  implements com.talrino.dlg.ButtonCallback
{
  @Override
  public final void onButtonClick(int p_which, com.talrino.dlg.DialogBuilder p_dialog)
  {
    if (p_which == -2) {
      AppPrefs.setBoolean("own_voice_search", false);
    }
  }
}
