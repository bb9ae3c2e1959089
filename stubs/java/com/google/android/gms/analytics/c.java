package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics SDK's entry point (stubs/: not served), under the name the app
 * uses: a(context) gives the instance, a(trackingId) a tracker for that id.
 */
public final class c {
    private static c instance;

    public static synchronized c a(Context context) {
        if (instance == null) {
            instance = new c();
        }
        return instance;
    }

    public g a(String trackingId) {
        return new g(trackingId);
    }
}
