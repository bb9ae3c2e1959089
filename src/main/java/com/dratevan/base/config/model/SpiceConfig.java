package com.dratevan.base.config.model;

/**
 * The downloaded effect config: a version with its key and groups of items. Formats are
 * String.format patterns that turn an item's file name into its URL.
 */
public final class SpiceConfig {

    public static final class SpiceConfigVersion {
        public int version;
        /** Password of the encrypted items; unlock times are saved under it too. */
        public String key;
        public SpiceConfigGroup[] groups;
    }

    public static final class SpiceConfigGroup {
        public SpiceConfigItem[] items;
        public String webpFormat;
        public String pngFormat;
    }

    /**
     * Full and preview are the gallery images of an unlocked and a locked item; name is the
     * effect image put on the photo.
     */
    public static final class SpiceConfigItem {
        public String webpFull;
        public String webpPreview;
        public String pngFull;
        public String pngPreview;
        public String webpName;
        public String pngName;
    }
}
