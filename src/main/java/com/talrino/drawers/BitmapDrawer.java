/*
 * Draws the bitmap held in a record's value, scaled by TextStyle.fitSize to the draw bounds and
 * aligned inside them. When a delegate PictureDrawer supplies a color, the bitmap is tinted with
 * it. The drawer is built with flag 1, so LayoutDrawer keeps a single record, and measure runs
 * before render only when LayoutDrawer.draw finds the rect missing or forced stale.
 */
package com.talrino.drawers;

import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;

import com.talrino.JbakKeyboare.TextStyle;
import com.talrino.util.CopyableFlagMap;
import com.talrino.util.FlagSet;
import com.talrino.util.FloatPool;

public class BitmapDrawer extends LayoutDrawer {
   private CopyableFlagMap filters;

   public BitmapDrawer() {
      super(1);
   }

   @Override
   public final void measure(DrawState state, StyledDrawer drawer, DrawData record, RectF rect) {
      RectF bounds = state.bounds;
      float height = 0.0F;
      float width;
      // A record with a null value measures as 0 by 0.
      if(record.value == null) {
         width = 0.0F;
      } else {
         width = (float)((Bitmap)record.value).getWidth();
      }

      if(record.value != null) {
         height = (float)((Bitmap)record.value).getHeight();
      }

      PointF size = TextStyle.fitSize(bounds, width, height);
      width = size.x;
      height = size.y;
      RectF area = state.bounds;
      // Both alignments default to 7, which centers. Vertical 3 aligns to the bottom and
      // horizontal 2 to the right; any other value keeps the top or left edge.
      int horizontalAlign = drawer.getInt(Byte.valueOf((byte)3), Integer.valueOf(7));
      int verticalAlign = drawer.getInt(Byte.valueOf((byte)4), Integer.valueOf(7));
      PointF origin = FloatPool.obtain(PointF.class);
      origin.set(area.left, area.top);
      switch(verticalAlign) {
      case 3:
         origin.y = area.bottom - height;
         break;
      case 7:
         // Example: area top 0 and height 100 with a fitted height of 40 gives y = 50 - 20 = 30.
         origin.y += area.height() / 2.0F - height / 2.0F;
      }

      switch(horizontalAlign) {
      case 2:
         origin.x = area.right - width;
         break;
      case 7:
         origin.x += area.width() / 2.0F - width / 2.0F;
      }

      rect.set(origin.x, origin.y, origin.x + size.x, origin.y + size.y);
   }

   @Override
   public final void render(DrawState state, StyledDrawer drawer, DrawData record, RectF rect) {
      int color = this.getColor();
      // Tinting is skipped when no color is set or when the delegate's current record has bit
      // 65536 set.
      if(color != 12345678 && !FlagSet.hasBits(this.delegate == null?0:this.delegate.getFlags2(), 65536)) {
         CopyableFlagMap filterCache;
         // The filter map is created on first use and cached per color, so each distinct tint
         // builds one SRC_ATOP filter. That filter recolors the bitmap's pixels while keeping
         // their alpha.
         if(this.filters == null) {
            filterCache = new CopyableFlagMap();
         } else {
            filterCache = this.filters;
         }

         this.filters = filterCache;
         ColorFilter cached = (ColorFilter)this.filters.getOr(Integer.valueOf(color), null);
         ColorFilter filter = cached;
         if(cached == null) {
            filter = (ColorFilter)this.filters.putValue(Integer.valueOf(color), new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)).key;
         }

         state.paint.setColorFilter(filter);
      }

      // A null source rect draws the whole bitmap, scaled into the measured rect.
      state.canvas.drawBitmap((Bitmap)record.value, null, rect, state.paint);
   }
}
