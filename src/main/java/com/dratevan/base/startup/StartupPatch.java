package com.dratevan.base.startup;

import com.dratevan.base.helpers.ErrorLogger;

/**
 * Start-up fix applied once by the application.
 */
public final class StartupPatch {

    /**
     * Loads AsyncTask on the main thread, so its result handler binds to the main looper even
     * when a background thread is the first to use it.
     */
    public static void apply() throws ClassNotFoundException {
        Class.forName("android.os.AsyncTask");
        ErrorLogger.logEvent("StartupPatch", "applied");
    }
}
