package com.dratevan.base.service;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Holds its activity weakly, so a pending callback does not keep a closed screen alive.
 */
public abstract class ActivityCallback<T extends Activity> {
    private final WeakReference<T> activityRef;

    public ActivityCallback(final T activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Null once the activity has been collected.
     */
    public final T getActivity() {
        return this.activityRef.get();
    }
}
