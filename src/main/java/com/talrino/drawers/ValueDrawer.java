/*
 * Holds a current value and an optional list of items, both filled from Sequencer's next().
 * advance and onDraw are hooks that subclasses such as AnimatedDotsDrawer override; here they do
 * nothing and return false.
 */
package com.talrino.drawers;

import java.util.ArrayList;

public class ValueDrawer extends Sequencer {
   private ArrayList items = new ArrayList();
   public Object value;

   public ValueDrawer(Object value) {
      this.value = value;
   }

   public final boolean refresh() {
      boolean refreshed = false;
      // Once the sequence is exhausted, refresh changes nothing and returns false. A null next
      // value keeps the old value but still counts as refreshed.
      if(!this.isExhausted()) {
         Object nextValue = this.next();
         if(nextValue != null) {
            this.value = nextValue;
         }

         refreshed = true;
      }

      return refreshed;
   }

   public boolean advance(AnimatedDrawer drawer) {
      return false;
   }

   public boolean onDraw(DrawState state) {
      return false;
   }

   public final Object getItem(int index) {
      Object item;
      // Indexes past the filled items fall back to the single value.
      if(this.items != null && index < this.items.size()) {
         item = this.items.get(index);
      } else {
         item = this.value;
      }

      return item;
   }

   public final boolean fillItems(int count) {
      boolean filled = false;
      if(!this.isExhausted()) {
         this.items.clear();

         for(int index = 0; index < count; ++index) {
            // Unlike refresh, fillItems stores null results from next as they come.
            this.items.add(this.next());
         }

         filled = true;
      }

      return filled;
   }
}
