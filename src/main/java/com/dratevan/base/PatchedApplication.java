/*
 * Extends startup after the tracker-level onCreate: it starts the Parse setup in the background,
 * deletes two WebView database files and applies StartupPatch. Each of the last three steps has
 * its own try, so a failing step is logged and does not skip the rest.
 */
package com.dratevan.base;

import com.dratevan.base.helpers.ErrorLogger;
import com.dratevan.base.startup.StartupPatch;

public abstract class PatchedApplication extends TrackedApplication {
	
	public final ParseInitializer parseInitializer = new ParseInitializer();

    @Override
    public void onCreate() {
        super.onCreate();
        parseInitializer.initParse(this);
        try {
            deleteDatabase("webview.db");
        } catch (Throwable e) {
            ErrorLogger.log("PatchedApplication", e);
        }
        try {
            deleteDatabase("webviewCache.db");
        } catch (Throwable e) {
            ErrorLogger.log("PatchedApplication", e);
        }
        try {
            StartupPatch.apply();
        } catch (Throwable e) {
            ErrorLogger.log("PatchedApplication", e);
        }
    }
}
