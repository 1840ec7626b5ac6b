/*
 * Builds a translation template from the strings checked in a dialog and sends it through the
 * feedback helper. Its title is made of the language code and the app title.
 */
package com.talrino.JbakKeyboare;

final class TranslationExportListener
  implements com.talrino.dlg.ButtonCallback
{
  @Override
  public final void onButtonClick(int p_which, com.talrino.dlg.DialogBuilder p_dialog)
  {
    if (p_which == -2) {
      return;
    }
    // Value 19 holds the checked positions; with none recorded, the click does nothing.
    Object result = p_dialog.getOr(Byte.valueOf((byte)19), null);
    if ((result == null) || (((android.util.SparseBooleanArray)result).size() <= 0)) {
      return;
    }
    com.talrino.util.NaturalSortedMap list = (com.talrino.util.NaturalSortedMap)p_dialog.getCustomContent();
    android.util.SparseBooleanArray checked = (android.util.SparseBooleanArray)result;
    int cnt = list.size();
    com.talrino.util.TextBuilder tb = com.talrino.util.TextBuilder.create();
    for (int i = 0; i < cnt; i++) {
      if (checked.get(i))
      {
        com.talrino.util.Pair item = (com.talrino.util.Pair)list.get(i);
        if (item != null) {
          // Each block has a 20-dash rule, the resource entry name, the source text and a
          // placeholder line for the translation; list items are pairs of text and string resource
          // id.
          tb.appendRepeat(Character.valueOf('-'), 20).appendNewline().appendChar(' ').appendText(App.getRes().getResourceEntryName(((Integer)item.value).intValue())).appendNewline().appendRepeat(Character.valueOf('-'), 2).appendNewline().appendText((CharSequence)item.key).appendNewline().appendRepeat(Character.valueOf('-'), 2).appendText("(your translation)").appendRepeat(Character.valueOf('-'), 2).appendNewline().appendNewline();
        }
      }
    }
    // The parts are joined without separators, for example Translation:de followed by the app
    // title.
    String title = com.talrino.util.TextBuilder.ofText("Translation:").appendText(App.getRes().getConfiguration().locale.getLanguage()).appendText(com.talrino.JbakKeyboare.KeyboardUtils.getAppTitle(App.getContext())).build();
    com.talrino.JbakKeyboare.KeyboardUtils.sendFeedback(App.getContext(), title, tb.toString());
  }
}
