package com.dratevan.base.helpers;

import android.content.Context;

import java.io.File;

/**
 * Files under the external cache folder, or the internal one when the device has none.
 */
public final class CacheFileUtils {

    /**
     * A working file (temporary downloads, decrypted copies, pixel buffers) in the cache folder.
     */
    public static File getFile(final Context context, final String name) {
        final File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        dir.mkdirs();
        return new File(dir, name);
    }

    /**
     * A downloaded effect file, kept in the "spices" folder of the cache folder under its name.
     */
    public static File getCacheFile(final Context context, final String name) {
        final File dir = getFile(context, "spices");
        dir.mkdirs();
        return new File(dir, name);
    }
}
