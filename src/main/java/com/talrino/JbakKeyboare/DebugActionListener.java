/*
 * Runs one debug action chosen by its index. The actions are a deliberate crash, a sample
 * multi-choice dialog, a dump of cursor traversals, a list of message handlers that are still
 * alive, and the preference screen's own debug test. Indexes outside 0 to 4 do nothing.
 */
package com.talrino.JbakKeyboare;

final class DebugActionListener
  implements com.talrino.dlg.ButtonCallback
{
  /**
   * Used only by choice 4, which passes it to the static debug test.
   */
  private JbKbdPreference preference;
  
  DebugActionListener(JbKbdPreference keyboardPreference)
  {
    preference = keyboardPreference;
  }
  
  @Override
  public final void onButtonClick(int which, com.talrino.dlg.DialogBuilder dialog)
  {
    if (which == 0)
    {
      // Nothing catches this inside onButtonClick, so choosing 0 throws out of the click handler.
      throw new IllegalStateException("Test exception for firebase");
    }
    if (which == 1)
    {
      com.talrino.dlg.DialogBuilder.forMultiChoiceItems(com.talrino.util.Wrapper.listOf(new String[] { "Item1", "Item2", "Item3" })).show();
      return;
    }
    if (which == 2)
    {
      com.talrino.util.TextBuilder text = com.talrino.util.TextBuilder.create();
      int i = 0;
      com.talrino.util.Cursor cursor = new com.talrino.util.SeriesCursor(10).setFirst(Float.valueOf(0.0F)).setSecond(com.talrino.util.IndexedIterator.CURSORS.of(new Float[] { Float.valueOf(10.0F), Float.valueOf(20.0F), Float.valueOf(30.0F) })).mirrored();
      // Each of the four passes rewinds the same mirrored cursor first. So every pass prints the
      // cursor's state, then its values as a list where each value is followed by a comma, and the
      // passes can be compared.
      while (i < 4)
      {
        text.appendString(cursor.rewind().toString()).appendNewline();
        java.util.Iterator iterator = cursor.iterator();
        while (iterator.hasNext())
        {
          Float value = (Float)iterator.next();
          text.appendString(value).appendChar(',');
        }
        text.appendNewline();
        i++;
      }
      com.talrino.dlg.DialogBuilder.showMessageOnly(text);
      return;
    }
    if (which == 3)
    {
      // Collection and finalization run before the scan, so entries whose referents are already
      // gone fail the null check below and are left out of the list.
      java.lang.System.gc();
      java.lang.System.runFinalization();
      com.talrino.util.TextBuilder text = com.talrino.util.TextBuilder.create();
      java.util.Iterator iterator = com.talrino.util.MessageListener.registry.getEntries().iterator();
      while (iterator.hasNext())
      {
        com.talrino.util.Pair entry = (com.talrino.util.Pair)iterator.next();
        if (entry.getReferent(true) != null) {
          text.appendText(((com.talrino.util.HandlerInfo)entry.key).toString()).appendNewline();
        }
      }
      com.talrino.dlg.DialogBuilder.showMessageOnly(text);
      return;
    }
    if (which == 4) {
      JbKbdPreference.runDebugTest(preference);
    }
  }
}
