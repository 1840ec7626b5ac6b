/*
 * Base for drawers that keep records of content, each with a cached rect. draw takes the current
 * record, measures it into a rect when needed, and passes it to the subclass's render. Flag 1
 * switches from a list of records, looked up or created by findRecord, to a single record
 * installed by addRecord. Flag 2 forces a remeasure on every draw. A delegate PictureDrawer, when
 * set, supplies the color.
 */
package com.talrino.drawers;

import android.graphics.RectF;

import com.talrino.util.Cursor;
import com.talrino.util.Cursors;
import com.talrino.util.DebugLog;
import com.talrino.util.FloatPool;
import com.talrino.util.FlagMap;
import com.talrino.util.NestedCursor;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class LayoutDrawer extends FlagMap implements Painter {
   PictureDrawer delegate;
   /**
    * Cursor over DrawData records. With flag 1 it stays null until addRecord installs one.
    */
   Cursor records;

   public LayoutDrawer() {
      this(0);
   }

   // 12345678 means that no color is set
   public int getColor() {
      int color;
      if(this.delegate == null) {
         color = 12345678;
      } else {
         color = this.delegate.getColor();
      }

      return color;
   }

   public LayoutDrawer(int flags) {
      this.getFlags().setBits(flags);
      if(!this.isFlagSet(1)) {
         this.records = Cursors.ofList(new ArrayList());
      }

   }

   @Override
   public final void draw(DrawState state, StyledDrawer drawer) {
      // With flag 1 and no record yet, records is null and this check throws; the error is logged
      // and nothing is drawn.
      try {
         if(state.bounds == null || this.records.isEmpty()) {
            return;
         }
      } catch (Throwable error) {
         DebugLog.logError(error);
         return;
      }

      DrawData record = (DrawData)this.records.current();
      // Flag 2 forces measuring on every draw; a pooled rect is used then unless flag 1 is set
      boolean pooled;
      if(this.isFlagSet(2) && !this.isFlagSet(1)) {
         pooled = true;
      } else {
         pooled = false;
      }

      boolean remeasure;
      // Without flag 2, a record is measured only on the draw that first gives it a rect. Later
      // draws reuse record.key unchanged, even if the bounds differ.
      if(this.isFlagSet(2) || record.key == null) {
         remeasure = true;
      } else {
         remeasure = false;
      }

      RectF rect;
      if(pooled) {
         // A pooled rect goes back to FloatPool right after render, so neither measure nor render
         // may keep it.
         rect = FloatPool.obtain(RectF.class);
      } else if(record.key == null) {
         record.key = new RectF();
         rect = (RectF)record.key;
      } else {
         rect = (RectF)record.key;
      }

      if(remeasure) {
         this.measure(state, drawer, record, rect);
      }

      this.render(state, drawer, record, rect);
      if(pooled) {
         FloatPool.release(rect);
      }

   }

   /**
    * Matches a record by identity or by equals on its value. When nothing matches, a new record is
    * created and, for list drawers, appended, so later calls with an equal key return that same
    * record. With flag 1 it never searches and returns a new record that is not stored.
    */
   public final DrawData findRecord(Object key) {
      DrawData record = null;
      if(this.records != null && !this.isFlagSet(1)) {
         Iterator iterator = this.records.iterator();

         while(iterator.hasNext()) {
            DrawData candidate = (DrawData)iterator.next();
            if(candidate.value == key || key != null && key.equals(candidate.value)) {
               record = candidate;
               break;
            }
         }
      }

      if(record == null) {
         record = new DrawData(key);
         if(!this.isFlagSet(1)) {
            this.records.add(record);
         }
      }

      return record;
   }

   /**
    * Valid only with flag 1; otherwise it logs a failure and returns false. A NestedCursor wraps
    * the new record, while any other cursor is replaced by one holding only this record, and the
    * result comes from seek(-1).
    */
   public final boolean addRecord(DrawData record) {
      boolean added;
      if(!this.isFlagSet(1)) {
         DebugLog.fail("DrwObj with array - you need use setCurPos!");
         added = false;
      } else {
         if(!(this.records instanceof NestedCursor)) {
            this.records = Cursors.ofObject(record);
         } else {
            ((NestedCursor)this.records).wrap(record);
         }

         added = this.records.seek(-1);
      }

      return added;
   }

   public abstract void measure(DrawState state, StyledDrawer drawer, DrawData record, RectF rect);

   public abstract void render(DrawState state, StyledDrawer drawer, DrawData record, RectF rect);
}
