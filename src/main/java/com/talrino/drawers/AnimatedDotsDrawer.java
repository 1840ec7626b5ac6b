/*
 * Animates a ring of dots around a key. Each advance moves a step counter forward, rebuilds the
 * dot positions as percentages of the bounds pushed outward by that step, and pulls a fresh run of
 * colors from a cycling cursor. onDraw maps those percentages onto the current draw bounds and
 * paints each dot. The parent AnimatedDrawer supplies the step limit and the centerIndex that
 * picks which draw pass paints.
 */
package com.talrino.drawers;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextPaint;

import com.talrino.JbakKeyboare.App;
import com.talrino.util.Colors;
import com.talrino.util.Cursor;
import com.talrino.util.CursorBuilder;

import java.util.ArrayList;
import java.util.Iterator;

final class AnimatedDotsDrawer extends ValueDrawer {
   private AnimatedDrawer parent;
   private Cursor colorCycle;
   private ArrayList colors;
   private TextPaint dotPaint;
   private RectF dotRect;
   private ArrayList dotPositions;
   private int step;

   AnimatedDotsDrawer(AnimatedDrawer parent, PointF start) {
      super(start);
      // advance pulls colors from this cursor in sequence and substitutes DEFAULT_COLOR whenever
      // it yields null.
      this.colorCycle = (new CursorBuilder()).setItems(15, new Integer[]{-256, -16776961, -65536, -16711936, -65281, Colors.ACCENT_COLOR, Colors.DEFAULT_COLOR}).build();
      this.colors = new ArrayList();
      // One fill paint is shared by all dots; onDraw changes only its color for each dot.
      this.dotPaint = (new StyledDrawer(Byte.valueOf((byte)65), 3 * App.unitSize)).setStyle(Paint.Style.FILL).createPaint();
      this.dotRect = new RectF();
      this.dotPositions = new ArrayList();
      this.step = 0;
      this.parent = parent;
   }

   @Override
   public final Object next() {
      return this.value;
   }

   @Override
   public final boolean advance(AnimatedDrawer drawer) {
      ++this.step;
      // Step wraps to 0 at parent.limit, so the offset stays between 10 and (limit - 1) * 8 + 10
      // percent.
      if(this.step >= this.parent.limit) {
         this.step = 0;
      }

      this.dotPositions.clear();
      // Example: step 2 gives offset 2 * 8 + 10 = 26, so the top row sits at y = -26 percent and
      // the right column at x = 126 percent.
      float offset = (float)((this.step << 3) + 10);

      // Dot positions are in percent of the bounds, pushed outwards by the current step
      for(float pos = 0.0F; pos <= 100.0F; pos += 25.0F) {
         this.dotPositions.add(new PointF(pos, 0.0F - offset));
         this.dotPositions.add(new PointF(pos, offset + 100.0F));
         this.dotPositions.add(new PointF(0.0F - offset, pos));
         this.dotPositions.add(new PointF(offset + 100.0F, pos));
      }

      this.colors.clear();

      // The position loop runs for pos 0, 25, 50, 75 and 100 and adds four points each time,
      // giving 20 dots. Five more colors than dots are taken, 25 in all, so after an advance
      // onDraw always finds a color for every index.
      for(int index = 0; index < this.dotPositions.size() + 5; ++index) {
         Integer color = (Integer)this.colorCycle.next();
         if(color == null) {
            color = Colors.DEFAULT_COLOR;
         }

         this.colors.add(color);
      }

      // The frame data is rebuilt before Sequencer's own advance decides the return value.
      return super.advance(drawer);
   }

   @Override
   public final boolean onDraw(DrawState state) {
      // Dots are drawn only in the pass whose extraFlags equals the parent's centerIndex, and this
      // method always returns false.
      if(this.parent.centerIndex == state.extraFlags) {
         int index = 0;
         Iterator iterator = this.dotPositions.iterator();

         while(iterator.hasNext()) {
            PointF position = (PointF)iterator.next();
            // The square of 4 * unitSize is reset on each pass because offsetTo moved it for the
            // previous dot. Its top-left corner lands on the percentage point, so each dot extends
            // right and down from it.
            this.dotRect.set(0.0F, 0.0F, (float)(App.unitSize << 2), (float)(App.unitSize << 2));
            float x = position.x;
            float width = (float)state.bounds.width();
            float height = (float)state.bounds.height();
            // Example: bounds left 10 and width 200 with x = 50 gives a left edge of 50 * 200 /
            // 100 + 10 = 110.
            this.dotRect.offsetTo(x * width / 100.0F + state.bounds.left, position.y * height / 100.0F + state.bounds.top);
            int color;
            if(index < this.colors.size()) {
               color = ((Integer)this.colors.get(index)).intValue();
            } else {
               color = Colors.FALLBACK_COLOR;
            }

            this.dotPaint.setColor(Colors.withAlpha(color, 136));
            state.canvas.drawOval(this.dotRect, this.dotPaint);
            ++index;
         }
      }

      return false;
   }
}
