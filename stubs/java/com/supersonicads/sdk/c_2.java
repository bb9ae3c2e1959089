package com.supersonicads.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the offerwall SDK (stubs/: not served): a() gives the instance, a(context) starts
 * it, which here is only logged.
 */
public final class c_2 {
    private static final c_2 instance = new c_2();

    public static c_2 a() {
        return instance;
    }

    public void a(Context context) {
        Log.i("Supersonic", "started for " + context.getPackageName());
    }
}
