/*
 * Draws a record's text through a TextLayout kept in the record's extra slot, styled by a
 * TextStyle and an optional StyledDrawer. It is built with flag 1, so it draws the one record
 * installed through addRecord. measure redoes the layout only when the text changed or no longer
 * fits, and render draws the stored layout, tinted by the delegate's color when one is set.
 */
package com.talrino.drawers;

import android.graphics.RectF;
import android.text.TextPaint;

import com.talrino.JbakKeyboare.TextStyle;
import com.talrino.util.DebugLog;
import com.talrino.util.TextBuilder;
import com.talrino.util.TextLayout;

public class TextDrawer extends LayoutDrawer {
   private TextStyle style;
   private TextPaint textPaint;

   @Override
   public final void measure(DrawState state, StyledDrawer drawer, DrawData record, RectF rect) {
      TextLayout layout = this.obtainLayout(drawer, record);
      // The existing layout is reused when the text is the same and still fits the bounds
      boolean upToDate = layout.getText() != null && layout.getText().equals(record.value)
            && (float)layout.getMaxLineWidth() <= state.bounds.width()
            && layout.getTextHeight() <= state.bounds.height();

      if(!upToDate) {
         layout.setText((CharSequence)record.value);
         layout.layout(this.textPaint, state.bounds, this.style);
      } else {
         layout.setBounds(state.bounds);
      }

      // The result rect is the full bounds whether or not the layout was redone.
      rect.set(state.bounds);
   }

   /**
    * Applies the drawer's paint first, when a drawer is given, and then the style to the shared
    * textPaint. The record's layout is created on first use.
    */
   private TextLayout obtainLayout(StyledDrawer drawer, DrawData record) {
      if(drawer != null) {
         drawer.applyPaint(this.textPaint);
      }

      this.style.applyToPaint(this.textPaint, false);
      if(record.extra == null) {
         record.extra = new TextLayout();
      }

      return (TextLayout)record.extra;
   }

   /**
    * Sets the text without laying it out and returns what fitTextSize gives for the requested
    * size; no drawer paint is applied here.
    */
   public final float measureWidth(DrawData record, float size) {
      TextLayout layout = this.obtainLayout((StyledDrawer)null, record);
      layout.setText((CharSequence)record.value);
      return layout.fitTextSize(this.style, size, this.textPaint);
   }

   @Override
   public final void render(DrawState state, StyledDrawer drawer, DrawData record, RectF rect) {
      int color = this.getColor();
      if(color != 12345678) {
         this.textPaint.setColor(color);
      }

      // This relies on measure having created record.extra already, which LayoutDrawer.draw
      // ensures because a record without a rect is always measured first.
      TextLayout layout = (TextLayout)record.extra;
      if(DebugLog.reportTracked(this, "makeDrawRect")) {
         layout = (TextLayout)record.extra;
      }

      layout.draw(state.canvas, this.textPaint, this.style);
      DebugLog.log("Drw", (CharSequence)TextBuilder.create().appendString(layout.getBounds()));
   }

   public TextDrawer(TextStyle style) {
      super(1);
      this.style = style;
      this.textPaint = this.style.getTextPaint();
   }
}
