/*
 * Tracks a gesture as a list of per-key lines. processLine starts a new GestureLine whenever the
 * key changes, and stores the entering or exiting segment on that line. A null key ends the
 * current line. toString joins the tracker's own property values.
 */
package com.talrino.gestureInput;

import android.graphics.RectF;

import com.talrino.keyboard.KeyInfo;
import com.talrino.util.DebugLog;
import com.talrino.util.Pair;
import com.talrino.util.PropertyList;
import com.talrino.util.Segment;
import com.talrino.util.TextBuilder;

import java.util.ArrayList;

public final class GestureTracker extends PropertyList
{
  GestureLine currentLine;
  ArrayList lines = new ArrayList();
  private int mode = 1;

  public final int getMode()
  {
    return this.mode;
  }

  public final void setMode(int mode)
  {
    this.mode = mode;
  }

  public final GestureLine addLine(KeyInfo key)
  {
    this.currentLine = new GestureLine(key);
    this.lines.add(this.currentLine);
    return this.currentLine;
  }

  public final void processLine(Boolean exit, Segment segment, KeyInfo key, RectF rect)
  {
    if (key == null) {
      // Clearing the current line makes the next key, even the same one, start a new entry.
      this.currentLine = null;
    } else {
      DebugLog.log("ProcessLine", TextBuilder.create().appendText(exit == null ? " " : exit.booleanValue() ? "EXIT" : "ENTER").appendText(key.toString()).appendPair("line", segment).appendPair("rect", rect).build());
      GestureLine line = this.currentLine;
      // Keys are compared by identity, so an equal but distinct KeyInfo also starts a new line.
      if (line == null || line.key != key) {
        line = addLine(key);
      }

      // A null exit only logs the key and registers it, without storing any segment.
      if (exit != null) {
        if (exit.booleanValue())
          line.exitLine = new Segment(segment);
        else
          line.enterLine = new Segment(segment);
      }
    }
  }

  @Override
  public final String toString()
  {
    TextBuilder tb = TextBuilder.create().noSpaces();

    // entries whose key is 100 are written in upper case, all others in lower case
    for (Pair pair : (Iterable<Pair>) this) {
      // Pair keys must be Byte and values String, or these casts throw ClassCastException.
      if (((Byte)pair.key).byteValue() == 100)
        tb.appendText(((String)pair.value).toUpperCase());
      else {
        tb.appendText(((String)pair.value).toLowerCase());
      }
    }
    return tb.build();
  }
}
