package com.dratevan.base.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Where the app's bitmaps come from and go back to. Only bitmaps the cache handed out or was given
 * through store are taken back by release; any other bitmap is left alone.
 */
abstract class BitmapCache {

    private final Map<Bitmap, Boolean> known = Collections.synchronizedMap(new WeakHashMap<Bitmap, Boolean>());

    /**
     * Forgets everything kept so far.
     */
    void init(final Context context) {
        known.clear();
    }

    /**
     * A mutable ARGB_8888 bitmap of that size, cleared to transparent.
     */
    final Bitmap obtain(final Context context, final int width, final int height) {
        Bitmap bitmap = reuse(width, height);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } else {
            bitmap.eraseColor(Color.TRANSPARENT);
        }
        known.put(bitmap, Boolean.TRUE);
        return bitmap;
    }

    /**
     * Registers a bitmap made elsewhere (decoded or scaled), so that release takes it back.
     */
    final void store(final Context context, final Bitmap bitmap) {
        known.put(bitmap, Boolean.TRUE);
    }

    /**
     * The caller no longer uses the bitmap.
     */
    final void release(final Context context, final Bitmap bitmap) {
        if (known.remove(bitmap) != null && !bitmap.isRecycled()) {
            dispose(bitmap);
        }
    }

    /**
     * A released bitmap of that size to hand out again, or null.
     */
    abstract Bitmap reuse(int width, int height);

    abstract void dispose(Bitmap bitmap);
}
