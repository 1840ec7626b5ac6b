/*
 * Steps through the segments of a PointPath, skipping entries whose type has bit 1 set. hasNext
 * finds the next such index and stores it, and next seeks the cursor there before reading the
 * segment into one reused buffer.
 */
package com.talrino.drawers;

import com.talrino.util.Cursor;
import com.talrino.util.FlagSet;
import com.talrino.util.Segment;

final class ItemIterator extends Cursor
{
private Segment itemBuffer = new Segment();
private PointPath source;
private int position = -1;

ItemIterator(PointPath source)
{
  super();
  this.source = source;
}

@Override public final Object current()
{
  return currentItem();
}

@Override public final Object next()
{
  seek(position);
  return currentItem();
}

private Segment currentItem()
{
  return position() >= 0 ? source.segmentAt(position(), itemBuffer) : null;
}

@Override public final boolean hasNext()
{
  int index = position();
  // Skip entries whose type has bit 1 set
  do
  {
    // Once the scan passes the last index, this returns false and leaves position unchanged.
    if(++index >= source.size()) { return false; }
  } while(FlagSet.hasBits(PointPath.getType(source.wrapped().get(index)), 1));

  position = index;
  return true;
}

@Override public final int size() { return -100; }
}
