/*
 * Fills a list of paths inside the draw bounds with palette colors, optionally drawing a styled
 * background first. drawers maps a mode number to a DrawerMap in which key 1 holds a palette
 * cursor and key 2 a StyledDrawer. PictureDrawer sets paths, size and mode before each draw.
 */
package com.talrino.drawers;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.talrino.util.Colors;
import com.talrino.util.Cursor;
import com.talrino.util.CopyableFlagMap;

import java.util.Iterator;

public final class PathDrawer implements Painter {
   PointF size;
   Cursor paths;
   /**
    * As built here, mode 8 gets a four-color palette and mode 2 the default palette. Neither entry
    * has a key-2 drawer, and mode 0 has no entry, so a draw in mode 0 paints nothing.
    */
   public CopyableFlagMap drawers = (CopyableFlagMap)(new CopyableFlagMap()).replaceAll(Integer.valueOf(8), (new DrawerMap()).replaceAll(new Object[]{Integer.valueOf(1), Colors.palette(new Integer[]{Integer.valueOf(-16776961), Integer.valueOf(-16711936), Integer.valueOf(-65536), Integer.valueOf(-256)})}), Integer.valueOf(2), (new DrawerMap()).replaceAll(new Object[]{Integer.valueOf(1), Colors.defaultPalette()}));
   RectF bounds = new RectF();
   int mode = 2;

   @Override
   public final void draw(DrawState state, StyledDrawer drawer) {
      if(!state.hasNoBounds()) {
         DrawerMap map = (DrawerMap)this.drawers.getOr(Integer.valueOf(this.mode), (Object)null);
         if(map != null && !map.isEmpty()) {
            StyledDrawer mapDrawer = (StyledDrawer)map.getOr(Integer.valueOf(2), (Object)null);
            if(mapDrawer != null) {
               mapDrawer.draw2(state.canvas, state.paint);
            }

            Cursor palette = (Cursor)map.getOr(Integer.valueOf(1), (Object)null);
            // Paths are built from 0,0, so the canvas is shifted to the bounds' corner and shifted
            // back afterwards. The shift back happens even when no path is filled.
            state.canvas.translate(state.bounds.left, state.bounds.top);
            if(palette != null && this.paths != null && !this.paths.isEmpty()) {
               state.paint.setStyle(Paint.Style.FILL);
               // The palette is rewound before iterating, so every draw walks it from its reset
               // position rather than from where the last draw stopped.
               palette.rewind();
               Iterator iterator = this.paths.iterator();

               // Each path takes the next palette color; drawing stops when the colors run out
               while(iterator.hasNext()) {
                  Path path = (Path)iterator.next();
                  Integer color;
                  if(palette.hasNext()) {
                     color = (Integer)palette.next();
                  } else {
                     color = null;
                  }

                  if(color == null) {
                     break;
                  }

                  state.paint.setColor(color.intValue());
                  state.canvas.drawPath(path, state.paint);
               }
            }

            state.canvas.translate(0.0F - state.bounds.left, 0.0F - state.bounds.top);
         }
      }

   }
}
