package com.dratevan.base.sources;

import com.dratevan.base.AppResources;

/**
 * The image sources the start screen offers. The ordinal gives the picker's request code
 * (10 + ordinal), and the action lets an intent open the source directly.
 */
public enum SourceType {
    GALLERY(AppResources.StringIds.sourceGallery, "com.dratevan.base.source.GALLERY", new GallerySource()),
    CAMERA(AppResources.StringIds.sourceCamera, "com.dratevan.base.source.CAMERA", new CameraSource());

    private final int labelRes;
    private final String action;
    private final SourceHandler handler;

    SourceType(final int labelRes, final String action, final SourceHandler handler) {
        this.labelRes = labelRes;
        this.action = action;
        this.handler = handler;
    }

    /**
     * The source whose action this is, or null.
     */
    public static SourceType fromAction(final String action) {
        for (final SourceType source : values()) {
            if (source.action.equals(action)) {
                return source;
            }
        }
        return null;
    }

    public final SourceHandler getHandler() {
        return handler;
    }

    public final int getLabelRes() {
        return labelRes;
    }

    final int getRequestCode() {
        return 10 + ordinal();
    }
}
