package com.dratevan.base.helpers;

import android.util.Log;

import com.dratevan.base.Named;

/**
 * Writes errors and events to the log under the tag of the object that reports them: a string is
 * its own tag, a Named gives its name, anything else its class name.
 */
public final class ErrorLogger {

    private static String tagOf(final Object source) {
        if (source instanceof String) {
            return (String) source;
        }
        if (source instanceof Named) {
            return ((Named) source).getName();
        }
        return source == null ? "dratevan" : source.getClass().getSimpleName();
    }

    public static void log(final Object source, final Throwable e) {
        Log.e(tagOf(source), String.valueOf(e.getMessage()), e);
    }

    public static void log(final Object source, final Throwable e, final String message) {
        Log.e(tagOf(source), message, e);
    }

    public static void log(final Object source, final String format, final Object... args) {
        Log.w(tagOf(source), args.length == 0 ? format : String.format(format, args));
    }

    public static void logError(final Object source, final Throwable e) {
        log(source, e);
    }

    public static void logEvent(final Object source, final String event) {
        Log.i(tagOf(source), event);
    }
}
