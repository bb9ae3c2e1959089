package com.supersonicads.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the offerwall SDK's advertiser agent (stubs/: not served): reporting the app's
 * start is only logged.
 */
public final class SSAAdvertiser {

    public void reportAppStarted(Context context) {
        Log.i("Supersonic", "started for " + context.getPackageName());
    }
}
