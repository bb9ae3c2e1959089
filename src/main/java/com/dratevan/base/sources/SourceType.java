package com.dratevan.base.sources;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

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

    /**
     * Starts this source's picker for result with request code 10 + ordinal; throws when no app
     * can be the picker.
     */
    final void startPicker(final Activity activity, final Intent intent) throws SourceException {
        try {
            activity.startActivityForResult(intent, 10 + ordinal());
        } catch (final ActivityNotFoundException ex) {
            throw new SourceException(AppResources.StringIds.sourceUnavailable, ex);
        }
    }
}
