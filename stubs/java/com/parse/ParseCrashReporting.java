package com.parse;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Parse crash reporting (stubs/: in no served release of the SDK). Crashes are
 * reported by ACRA; enabling this is only logged.
 */
public final class ParseCrashReporting {

    public static void enable(Context context) {
        Log.i("ParseCrashReporting", "enabled for " + context.getPackageName());
    }
}
