package com.dratevan.base.helpers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class AppSettings {

    /**
     * A meta-data value of the manifest's application element as text, or null when it has none.
     * The manifest gives "true" and numbers as typed values, so they are turned back into text.
     */
    public static String getString(final Context context, final String name) {
        try {
            final ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            final Object value = info.metaData == null ? null : info.metaData.get(name);
            return value == null ? null : value.toString();
        } catch (final PackageManager.NameNotFoundException e) {
            ErrorLogger.log("AppSettings", e);
            return null;
        }
    }

    public static boolean hasPermission(final Context context, final String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
