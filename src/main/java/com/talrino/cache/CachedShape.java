/*
 * Draws gradient shapes from bitmaps cached per state and size, and draws other shapes directly.
 * Each shape adds its BitmapCache to a static list on its first real resize, and copies share the
 * original's cache through the private constructor. getCacheInfo and clearCache walk that list,
 * and bitmaps are recreated on the next draw after clearing.
 */
package com.talrino.cache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.talrino.util.Pair;

import java.util.Iterator;
import java.util.Vector;

public final class CachedShape extends StyledShape {
    private static Vector    caches       = new Vector();
    private Pair             dimensions   = new Pair(new Float(0), new Float(0));
    private BitmapCache      bitmapCache  = new BitmapCache();

    public CachedShape() {
    }

    public CachedShape(int fillColor, int endColor) {
        super(fillColor, endColor);
    }

    private CachedShape(BitmapCache cache){
        bitmapCache = cache;
    }

    @Override
    public final StyledShape copy() {
        return copyInto(new CachedShape(bitmapCache));
    }

    @Override
    protected final void onResize(float width, float height) {
         // Zero sizes and an unchanged size return early, so the cache is not registered until the
         // shape has a real size.
         if (width == 0|| height == 0 || (width == ((Float)dimensions.value).floatValue() && height == ((Float)dimensions.key).floatValue()) ){
                return;
         }
         dimensions.set(new Float(width), new Float(height));
         super.onResize(width, height);
         if (caches.indexOf(bitmapCache) < 0)
             caches.add(bitmapCache);
    }

    // 12345678 marks an unset end color, so only gradients go through the bitmap cache
    private final static boolean hasFill(StyledShape shape){
        return shape.fillColor != shape.endColor && shape.endColor != 12345678;
    }

    @Override
    public final void draw(Canvas canvas, Paint ignore) {
       drawCached(canvas, -1);
    }

    public final void drawCached(Canvas canvas, int stateOveride) {
        // A negative override means use the active child state; no active state falls back to 0,
        // the shape itself.
        int state = stateOveride < 0 ? findActiveState() : stateOveride;
        if (state < 0)
            state = 0;
        StyledShape target = state == 0 ? this : getChild(state);
        // The cache is only used for gradient targets drawn without an override; any override
        // paints directly.
        if (hasFill(target) && stateOveride < 0) {
         if (hasFill(target)){
             int actualState;
             // With state 0 but flag 2 set, the bitmap is stored under state 2, apart from the
             // plain state 0 entry.
             if (state == 0 && hasState(2))
                actualState = 2;
             else
                 actualState = state;
            Bitmap b = bitmapCache.getOrCreateBitmap(actualState, ((Float) dimensions.value).intValue(),
                     ((Float)dimensions.key).intValue(), this);
            // No bitmap is made while the size is still zero, so nothing is drawn then.
            if (b != null)
                canvas.drawBitmap(b, 0, 0, null);
         }
         // Drawn on each call on top of the bitmap, so the mark follows the live flags.
         if (state == 0 && hasState(1))
             drawIndicator(canvas, hasState(4));
        }else
            target.drawShape(canvas);
    }

    public final static String getCacheInfo(){
        int count = 0;
        long size = 0;
        for (Iterator i = caches.iterator(); i.hasNext();){
            BitmapCache cache = (BitmapCache)i.next();
            count += cache.size();
            size += cache.getByteCount();
        }
        return "Bitmap cache: arsize="+ caches.size() + " count="+count+ " size="+size;
    }

    public final static void clearCache(){
        for (Iterator i = caches.iterator(); i.hasNext();){
            BitmapCache cache = (BitmapCache)i.next();
            // Bitmaps are recycled before the maps are cleared; lookups treat recycled bitmaps as
            // misses.
            for (Iterator j= cache.iterator(); j.hasNext();){
                ((Bitmap)((Pair)j.next()).key).recycle();
            }
            cache.clear();
        }
        caches.clear();
    }

}
