package android.backport.webp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for the WebP backport (stubs/: not served). The platform decodes WebP itself, so the
 * backport is not in use (IS_SUPPORTED is false) and nativeDecodeByteArray hands the bytes to
 * BitmapFactory.
 */
public final class WebPFactory {
    public static boolean IS_SUPPORTED = false;

    public static Bitmap nativeDecodeByteArray(byte[] data, BitmapFactory.Options options) {
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
