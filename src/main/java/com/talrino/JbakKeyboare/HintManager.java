/*
 * Keeps one process-wide set of hint records, stored as a JSON array under the "shownHints"
 * preference. The instance is built on the first getInstance call and restores the saved records
 * unless flag hintLimit is set. disableHints and clearHints replace the records and write them
 * straight back.
 */
package com.talrino.JbakKeyboare;

import org.json.JSONArray;

public final class HintManager
  extends com.talrino.util.FlagMap
  implements KeyboardSettings
{
  private com.talrino.items.ItemsHolder hints;
  private static int hintLimit = com.talrino.util.FlagSet.nextFlagValue(com.talrino.util.FlagSet.nextFlagValue(2));
  private static byte typeFirst = 1;
  private static byte typeSecond = 2;
  private static byte typeThird = 3;
  private static HintManager instance;
  
  private HintManager()
  {
    // Three byte keys paired with values: 20 dp, 32 dp and the plain number 10.
    super(Byte.valueOf(typeFirst), Integer.valueOf(App.dp(20)), Byte.valueOf(typeSecond), Integer.valueOf(App.dp(32)), Byte.valueOf(typeThird), Integer.valueOf(10));
    new ItemList();
    HintItem hint1 = new HintItem();
    HintItem hint2 = new HintItem();
    HintItem hint3 = new HintItem();
    HintItem hint4 = new HintItem();
    com.talrino.util.Wrapper.listOf(new HintItem[] { hint1, hint2, hint3, hint4 });
    HintItem hint5 = new HintItem();
    com.talrino.util.Wrapper.listOf(new HintItem[] { hint5 });
    com.talrino.util.FlagSet flags = new com.talrino.util.FlagSet(3);
    hints = new com.talrino.items.ItemsHolder(flags);
    String shownHints = AppPrefs.getStringAndLog("shownHints", null);
    // With no saved string, or with hintLimit set, the holder starts empty.
    if ((shownHints != null) && (!isFlagSet(hintLimit))) {
      try
      {
        hints.loadJson(new JSONArray(shownHints));
      }
      catch (Throwable t)
      {
        // A malformed saved string is only logged, and construction still completes.
        com.talrino.util.DebugLog.logError(t);
      }
    }
  }
  
  private void saveHints()
  {
    AppPrefs.setStringPref("shownHints", hints.toJsonArray().toString());
  }
  
  public final void disableHints()
  {
    hints.clear();
    // Disabled state is saved as a one-entry list holding -1, unlike clearHints, which saves an
    // empty list.
    hints.add(Integer.valueOf(-1));
    saveHints();
  }
  
  public final void clearHints()
  {
    hints.clear();
    saveHints();
  }
  
  public static HintManager getInstance()
  {
    if (instance == null) {
      instance = new HintManager();
    }
    return instance;
  }
}
