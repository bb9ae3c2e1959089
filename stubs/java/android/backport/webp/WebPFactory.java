package android.backport.webp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for the WebP backport (stubs/: not served). The platform decodes WebP itself, so the
 * backport is not in use (a is false) and a(data, options) hands the bytes to BitmapFactory.
 */
public final class WebPFactory {
    public static boolean a = false;

    public static Bitmap a(byte[] data, BitmapFactory.Options options) {
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
