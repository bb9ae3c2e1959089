package com.dratevan.base.config;

import java.io.File;

@SuppressWarnings("WeakerAccess")
public final class ConfigItem {
    public File file;

    public boolean cached;

    public String key;
    public byte[] payload;
    public File decodedFile;
    public boolean encrypted;
}
