package com.dratevan.base.service;

import android.app.Activity;

/**
 * An object owned by one activity that can tell whether that activity is still in use.
 */
public abstract class ActivityHost<T extends Activity> extends ActivityCallback<T> {

    public ActivityHost(final T activity) {
        super(activity);
    }

    /**
     * The activity, or null once it is finishing or destroyed.
     */
    public final T getActiveActivity() {
        final T activity = getActivity();
        return activity != null && !activity.isFinishing() && !activity.isDestroyed() ? activity : null;
    }
}
