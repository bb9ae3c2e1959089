package com.dratevan.base.helpers;

public final class StringUtils {

    /**
     * True when the string holds at least one character that is not white space.
     */
    public static boolean hasText(final String s) {
        return s != null && s.trim().length() > 0;
    }

    public static boolean isNotEmpty(final String s) {
        return s != null && s.length() > 0;
    }
}
