package com.dratevan.base.helpers;

import android.app.Activity;
import android.widget.Toast;

import com.dratevan.base.AppResources;

/**
 * Tells the user how to work with the photo.
 */
public final class GestureHelp {

    public static void show(final Activity activity) {
        if (!activity.isFinishing()) {
            Toast.makeText(activity, AppResources.StringIds.gestureHelp, Toast.LENGTH_LONG).show();
        }
    }
}
