package com.talrino.JbakKeyboare;

final class VoiceSearchDisableListener
  implements com.talrino.dlg.DialogListener
{
  @Override
  public final void onDialogAction(int p_which, com.talrino.dlg.Dlg p_dialog)
  {
    // Only action -2 turns off own voice search; any other action keeps the setting.
    if (p_which == -2) {
      AppPrefs.setBoolean("own_voice_search", false);
    }
  }
}
