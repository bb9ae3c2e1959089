package com.dratevan.base.controls;

import android.app.Activity;
import android.content.Context;

import com.dratevan.base.AppResources;
import com.dratevan.base.helpers.PhotoLoader;

/**
 * Tells what shows the current image that it has changed: the start screen's photo view loads it
 * again.
 */
public final class ImageRefresher {

    public static void refresh(final Context context) {
        if (context instanceof Activity
                && ((Activity) context).findViewById(AppResources.ViewIds.photo) != null) {
            PhotoLoader.loadThen((Activity) context, null);
        }
    }
}
