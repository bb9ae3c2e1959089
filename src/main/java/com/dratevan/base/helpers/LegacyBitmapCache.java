package com.dratevan.base.helpers;

import android.graphics.Bitmap;

/**
 * Before Honeycomb the pixels live outside the Java heap, so a released bitmap is recycled at once
 * and nothing is kept for reuse.
 */
final class LegacyBitmapCache extends BitmapCache {

    @Override
    Bitmap reuse(final int width, final int height) {
        return null;
    }

    @Override
    void dispose(final Bitmap bitmap) {
        bitmap.recycle();
    }
}
