/*
 * Mutable record of one image's file, WebP flag, key, encryption IV and decrypted copy.
 */
package com.dratevan.base.config;

import java.io.File;

@SuppressWarnings("WeakerAccess")
public final class ConfigItem {
    public File file;

    public boolean webp;

    public String key;
    public byte[] iv;
    public File decodedFile;
    public boolean encrypted;
}
