/*
 * Holds one bitmap taken from either an Android resource id or a file path. It decodes the bitmap
 * lazily on first use and wraps it in new BitmapDrawables on request. The resource constructor
 * checks that the id resolves to a package name. If it does not, it logs the id and decodes a
 * fixed fallback drawable at once.
 */
package com.talrino.JbakKeyboare;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.talrino.util.DebugLog;

public final class CachedImage {
    Bitmap bitmap;
    String filePath;
    /**
     * Zero means the image comes from filePath; loadBitmap tests resId first.
     */
    int resId = 0;

    public CachedImage(int resId) {
        this.resId = resId;

        boolean valid = false;
        try {
            String packageName = App.getRes().getResourcePackageName(resId);
            valid = packageName != null && !packageName.isEmpty();
        } catch (Throwable t) {
            DebugLog.logError(t);
        }

        if (valid == false) {
            DebugLog.log("Can't load image: " + resId);
            bitmap = BitmapFactory.decodeResource(App.getRes(), R.drawable.sym_keyboard_clear);
        }
    }

    public CachedImage(String path) {
        this.filePath = path;
    }

    private void loadBitmap() {
        if (resId != 0)
            bitmap = BitmapFactory.decodeResource(App.getRes(), resId);
        else if (filePath != null)
            bitmap = BitmapFactory.decodeFile(filePath);
    }

    public Bitmap getBitmap() {
        if (bitmap == null) loadBitmap();
        return bitmap;
    }

    public BitmapDrawable getDrawable() {
        return createDrawable();
    }

    public BitmapDrawable getSmallDrawable() {
        BitmapDrawable d = createDrawable();
        // Read from resources once and shared by every instance; the drawable becomes a square of
        // that many pixels.
        if (cachedPadding == null)
            cachedPadding = App.getRes().getDimensionPixelSize(R.dimen.medium_padding);
        d.setBounds(0, 0, cachedPadding, cachedPadding);
        return d;
    }

    private final BitmapDrawable createDrawable() {
        // Unlike getBitmap, this also decodes again when the bitmap has been recycled.
        if (bitmap == null || bitmap.isRecycled()) loadBitmap();
        return new BitmapDrawable(App.getRes(), bitmap);
    }

    private static Integer cachedPadding = null;
}
