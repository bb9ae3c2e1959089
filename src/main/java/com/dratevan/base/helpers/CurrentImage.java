/*
 * Holds the loaded image, a second scaled bitmap, the sample size, a rotation flag and EXIF data;
 * releaseBitmaps returns both bitmaps to the cache, nulls them and trims memory.
 */
package com.dratevan.base.helpers;

import android.content.Context;
import android.graphics.Bitmap;

public final class CurrentImage {
    public Bitmap bitmap;
    public Bitmap scaledBitmap;
    public int sampleSize;
    public boolean rotated;

    public final ExifWriter exif = new ExifWriter();

    public final void releaseBitmaps(final Context context) {
        bitmap = BitmapUtils.releaseBitmap(context, bitmap);
        scaledBitmap = BitmapUtils.releaseBitmap(context, scaledBitmap);

        MemoryUtils.trimMemory();
    }
}
