/*
 * Scales a bitmap to an exact width and height without filtering and hands the new bitmap to the
 * shared BitmapUtils cache through store before returning it.
 */
package com.dratevan.base.helpers;

import android.content.Context;
import android.graphics.Bitmap;

public final class BitmapScaler {
    public static Bitmap scaleBitmap(final Context context, final Bitmap bitmap, final int width, final int height) {
        final Bitmap scaledBitmap =
                Bitmap.createScaledBitmap(
                        bitmap,
                        width,
                        height,
                        false);

        BitmapUtils.cache.store(context, scaledBitmap);

        return scaledBitmap;
    }
}
