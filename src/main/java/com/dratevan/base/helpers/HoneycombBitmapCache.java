package com.dratevan.base.helpers;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * From Honeycomb on the pixels live on the Java heap: released mutable bitmaps are kept, up to a
 * quarter of the heap, and handed out again for the same size.
 */
final class HoneycombBitmapCache extends BitmapCache {

    private final List<Bitmap> pool = new ArrayList<Bitmap>();
    private long pooledBytes;

    @Override
    synchronized void init(final Context context) {
        super.init(context);
        pool.clear();
        pooledBytes = 0;
    }

    @Override
    synchronized Bitmap reuse(final int width, final int height) {
        for (int i = 0; i < pool.size(); i++) {
            final Bitmap bitmap = pool.get(i);
            if (bitmap.getWidth() == width && bitmap.getHeight() == height
                    && bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
                pool.remove(i);
                pooledBytes -= bitmap.getByteCount();
                return bitmap;
            }
        }
        return null;
    }

    @Override
    synchronized void dispose(final Bitmap bitmap) {
        if (bitmap.isMutable() && pooledBytes + bitmap.getByteCount() <= Runtime.getRuntime().maxMemory() / 4) {
            pool.add(bitmap);
            pooledBytes += bitmap.getByteCount();
        }
    }
}
