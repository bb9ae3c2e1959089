/*
 * True when the device's API level is at least Gingerbread; the Parse and push code check it.
 */
package com.dratevan.base;

import android.os.Build;

public final class SdkSupport {

    public static final boolean supported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
}
