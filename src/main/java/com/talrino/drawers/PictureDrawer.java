/*
 * Draws a key's content as a recorded Picture, cached per size and mode, then paints an outline
 * overlay through a PathDrawer. Each record's value is a FlagSet: bit 8 selects the alternate
 * shape and colorOn, and bit 2 switches the overlay to highlight mode. render rebuilds the overlay
 * paths only when the size changes, records each shape once per width, height and mode, and
 * replays it into the bounds. getColor and getFlags2 read the current record, so drawers that use
 * this one as their delegate tint by its state.
 */
package com.talrino.drawers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.RectF;

import com.talrino.JbakKeyboare.App;
import com.talrino.cache.CachedShape;
import com.talrino.cache.StyledShape;
import com.talrino.util.FlagMap;
import com.talrino.util.FlagSet;
import com.talrino.util.LongKey;
import com.talrino.util.LongSortedMap;
import com.talrino.util.Pair;

import java.util.Iterator;

public class PictureDrawer extends LayoutDrawer {
   private int colorOff;
   private int colorOn;
   private LongSortedMap pictureCache;
   PathDrawer overlay;
   StyledShape normalContent;
   private StyledShape altContent;

   public PictureDrawer(StyledShape normalContent, StyledShape altContent) {
      // Both colors start as 12345678, the no-color marker, until setColors is called.
      this.colorOn = this.colorOff = 12345678;
      this.pictureCache = new LongSortedMap();
      this.overlay = new PathDrawer();
      this.normalContent = normalContent;
      this.altContent = altContent;
   }

   /**
    * Record values must be FlagSets; bit 8 selects the alternate content and colorOn.
    */
   public static void setFlag(DrawData record, boolean enabled) {
      ((FlagSet)record.value).setFlag(8, enabled);
   }

   public final PictureDrawer setColors(int colorOff, int colorOn) {
      this.colorOff = colorOff;
      this.colorOn = colorOn;
      return this;
   }

   /**
    * Returns 0 when there is no current record, so callers can test bits without a null check.
    */
   public final int getFlags2() {
      int flags;
      if(this.records != null && !this.records.isEmpty()) {
         flags = ((FlagSet)((DrawData)this.records.current()).value).getBits();
      } else {
         flags = 0;
      }

      return flags;
   }

   @Override
   public final int getColor() {
      int color;
      if(FlagSet.hasBits(this.getFlags2(), 8)) {
         color = this.colorOn;
      } else {
         color = this.colorOff;
      }

      return color;
   }

   @Override
   public final void measure(DrawState state, StyledDrawer drawer, DrawData record, RectF rect) {
      if(drawer.hasLayout()) {
         drawer.getLayoutParams(true).toRect(rect, false);
      } else {
         rect.set(0.0F, 0.0F, 100.0F, 100.0F);
      }

   }

   @Override
   public final void render(DrawState state, StyledDrawer drawer, DrawData record, RectF rect) {
      FlagSet flags = (FlagSet)record.value;
      boolean highlighted;
      if(flags.isSet(2)) {
         highlighted = true;
      } else {
         highlighted = false;
      }

      int width = (int)state.bounds.width();
      // Width is truncated while height is rounded. Example: bounds of 99.7 by 49.6 give 99 by 50
      // for both the overlay size and the cache key.
      int height = Math.round(state.bounds.height());
      PathDrawer pathDrawer = this.overlay;
      float widthF = (float)width;
      float heightF = (float)height;
      float inset = (float)App.dp(2);
      // Outline paths are rebuilt only when the size changes
      if(pathDrawer.size == null || !pathDrawer.size.equals(widthF, heightF)) {
         pathDrawer.size = pathDrawer.size == null ? new PointF() : pathDrawer.size;
         pathDrawer.size.set(widthF, heightF);
         PointPath outline = (new PointPath()).addPoints(0.0F, 0.0F, widthF, 0.0F, widthF, heightF, 0.0F, heightF);
         // The overlay paths come from PointPath.morph between the bounds rectangle and a copy
         // expanded by the 2 dp inset, with the previous path list passed in. Every mode's
         // background drawer, if present, is then resized to the new size.
         pathDrawer.paths = outline.morph(outline.expand(inset, inset), pathDrawer.paths);
         pathDrawer.bounds = outline.boundsOf(pathDrawer.bounds);
         Iterator iterator = pathDrawer.drawers.values().iterator();

         while(iterator.hasNext()) {
            DrawerMap map = (DrawerMap)iterator.next();
            StyledDrawer mapDrawer = (StyledDrawer)map.getOr(Integer.valueOf(2), null);
            if(mapDrawer != null) {
               mapDrawer.setSize(widthF, heightF);
            }
         }
      }

      int mode;
      // The alternate shape is used only when bit 8 is set and an alternate was supplied;
      // otherwise mode 0 picks the normal shape.
      if(flags.isSet(8) && this.altContent != null) {
         mode = 8;
      } else {
         mode = 0;
      }

      StyledShape content;
      if(mode == 8) {
         content = this.altContent;
      } else {
         content = this.normalContent;
      }

      // Pictures are cached first by a long key built from width and height, then by mode. A
      // negative index means no entry for this size and is passed to insertPair, so a size and
      // mode seen before replay without redrawing.
      long key = LongKey.of(width, height);
      int index = this.pictureCache.findLong(key);
      FlagMap pictures;
      if(index < 0) {
         pictures = (FlagMap)this.pictureCache.insertPair(index, Long.valueOf(key), new FlagMap()).key;
      } else {
         pictures = (FlagMap)((Pair)this.pictureCache.get(index)).key;
      }

      Picture picture = (Picture)pictures.getOr(Integer.valueOf(mode), null);
      if(picture == null) {
         picture = new Picture();
         // Recording uses the truncated bounds size. drawTransforms runs before the content is
         // resized and drawn, and a CachedShape draws through its own drawCached path.
         Canvas canvas = picture.beginRecording((int)state.bounds.width(), (int)state.bounds.height());
         drawer.drawTransforms(canvas);
         content.resize(state.bounds.width(), state.bounds.height());
         if(content instanceof CachedShape) {
            ((CachedShape)content).drawCached(canvas, 0);
         } else {
            content.draw(canvas, (Paint)null);
         }

         picture.endRecording();
         pictures.put(Integer.valueOf(mode), picture);
      }

      // The recorded picture is scaled to fill state.bounds.
      state.canvas.drawPicture(picture, state.bounds);
      int overlayMode = mode;
      // Highlighting changes only the overlay mode: 2 uses the default palette, 8 the four-color
      // palette, and 0 draws no overlay.
      if(highlighted) {
         overlayMode = 2;
      }

      this.overlay.mode = overlayMode;
      this.overlay.draw(state, drawer);
   }
}
