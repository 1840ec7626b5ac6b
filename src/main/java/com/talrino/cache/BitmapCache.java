/*
 * Keeps bitmaps of a shape drawn once per state and pixel size, so later draws reuse them.
 * getOrCreateBitmap looks an entry up and, on a miss or a recycled bitmap, paints the shape into a
 * new ARGB_8888 bitmap and stores it; getByteCount sums the stored bitmaps' memory.
 */
package com.talrino.cache;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.talrino.util.Pair;
import com.talrino.util.PropertyList;

import java.util.Iterator;

public final class BitmapCache extends PropertyList {
    private Object cachedKey;

    private final static Object createKey(int state, int width, int height){
      return new Pair(new Integer(state), new Pair(new Integer(width), new Integer(height)));
    }
    public final Bitmap getOrCreateBitmap(int state, int width, int height, CachedShape shape) {
        Bitmap result = null;
        // A zero or negative size returns null without touching the cache.
        if (width > 0 && height > 0) {
            // the lookup key is reused, a fresh key is stored with a new bitmap
            if (cachedKey == null){
               cachedKey = createKey(state, width, height);
            }else {
                Pair cached = (Pair)cachedKey;
                cached.value = state;
                ((Pair)cached.key).set(new Integer(width), new Integer(height));
            }
            result = (Bitmap)getOr(cachedKey, null);
            if (result == null || result.isRecycled()){
                // The shape's flags are switched to the requested state only while painting and
                // then restored, so the live shape keeps its own state.
                int saveStates = shape.states.getBits();
                shape.states.setBits(state);
                result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                StyledShape s = state == 0 || state == 2 ? shape : shape.getChild(state);
                Canvas c = new Canvas(result);
                s.drawShape(c);
                shape.states.setBits(saveStates);
                put(createKey(state, width, height), result);
            }
        }
        return result;
    }

    final long getByteCount() {
        long size = 0;
        // A failure part way through is printed and the sum so far returned.
        try {
            for (Iterator i = iterator(); i.hasNext();) {
                size += ((Bitmap)((Pair)i.next()).key).getByteCount();
            }
        }catch (Throwable e) {
           e.printStackTrace();
        }

        return size;
    }
}
