package com.dratevan.base.config;

import android.backport.webp.WebPFactory;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dratevan.base.config.model.SpiceConfig.SpiceConfigGroup;
import com.dratevan.base.config.model.SpiceConfig.SpiceConfigItem;
import com.dratevan.base.config.model.SpiceConfig.SpiceConfigVersion;
import com.dratevan.base.helpers.CacheFileUtils;
import com.dratevan.base.helpers.CloseHelper;
import com.dratevan.base.helpers.ErrorLogger;
import com.dratevan.base.helpers.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Finds the cached files of config items and decodes their gallery images. A file named
 * {@code <name>.<32 hex digits>.aes} is encrypted with AesStreamCipher under the config's key, and
 * the hex digits are its IV.
 */
public final class ImageLoader {
    private final File cacheDir;

    /**
     * Throws IOException when the cache folder cannot be made.
     */
    public ImageLoader(final Context context) throws IOException {
        this.cacheDir = CacheFileUtils.getCacheFile(context, "");
        if (!this.cacheDir.isDirectory()) {
            throw new IOException("no cache folder " + this.cacheDir);
        }
    }

    /**
     * The gallery image of the item (full when unlocked, else preview), or null while it is not
     * cached or cannot be decoded.
     */
    public final Bitmap decodeItem(final Context context, final SpiceConfigItem item, final boolean unlocked) {
        final ConfigItem cfg = prepareItem(context, item, true, unlocked);
        if (!cfg.file.exists()) {
            return null;
        }
        try {
            final FileInputStream in = new FileInputStream(cfg.file);
            try {
                final byte[] data = CloseHelper.readAll(in);
                return cfg.webp ? WebPFactory.nativeDecodeByteArray(data, null) : BitmapFactory.decodeByteArray(data, 0, data.length);
            } finally {
                CloseHelper.closeQuietly(in);
            }
        } catch (final IOException e) {
            ErrorLogger.log(this, e);
            return null;
        }
    }

    /**
     * Where the item's file is cached, whether it exists or not. A thumbnail is the gallery image
     * (full when unlocked, else preview), otherwise the effect image. webp tells a WebP file,
     * used when the backport is in use (and, for the effect image, the item has a WebP name).
     */
    public final ConfigItem prepareItem(final Context context, final SpiceConfigItem item, final boolean thumbnail, final boolean unlocked) {
        final ConfigItem result = new ConfigItem();
        if (thumbnail) {
            result.webp = WebPFactory.IS_SUPPORTED;
            result.key = WebPFactory.IS_SUPPORTED ? (unlocked ? item.webpFull : item.webpPreview) : (unlocked ? item.pngFull : item.pngPreview);
        } else {
            result.webp = WebPFactory.IS_SUPPORTED && StringUtils.hasText(item.webpName);
            result.key = result.webp ? item.webpName : item.pngName;
        }
        result.file = CacheFileUtils.getCacheFile(context, result.key);
        result.encrypted = result.key.endsWith(".aes");
        if (result.encrypted) {
            final String hex = result.key.substring(result.key.length() - 36, result.key.length() - 4);
            result.iv = new byte[16];
            for (int i = 0; i < 16; i++) {
                result.iv[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
        }
        return result;
    }

    /**
     * A new config replaces the item set: cached files it does not name are deleted.
     */
    public final void setConfig(final SpiceConfigVersion config) {
        final File[] files = this.cacheDir.listFiles();
        if (config == null || files == null) {
            return;
        }
        final Set<String> names = new HashSet<>();
        for (final SpiceConfigGroup group : config.groups) {
            for (final SpiceConfigItem item : group.items) {
                names.addAll(Arrays.asList(item.webpFull, item.webpPreview, item.pngFull, item.pngPreview, item.webpName, item.pngName));
            }
        }
        for (final File file : files) {
            if (!names.contains(file.getName())) {
                file.delete();
            }
        }
    }
}
