package com.dratevan.base.helpers;

public final class MemoryUtils {

    public static void freeMemory() {
        System.gc();
    }

    /**
     * Also runs pending finalizers, so released bitmaps give their memory back.
     */
    public static void trimMemory() {
        System.runFinalization();
        freeMemory();
    }

    public static void trim() {
        trimMemory();
    }
}
