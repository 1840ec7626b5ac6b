/*
 * Records one key crossed by a gesture, with the segments where the path entered and left it.
 */
package com.talrino.gestureInput;

import com.talrino.keyboard.BaseEntry;
import com.talrino.keyboard.KeyInfo;
import com.talrino.util.Segment;

public final class GestureLine extends BaseEntry
{
  Segment exitLine;
  Segment enterLine;
  public KeyInfo key;
  public byte state = 0;

  public GestureLine(KeyInfo key)
  {
    this.key = key;
  }
}
