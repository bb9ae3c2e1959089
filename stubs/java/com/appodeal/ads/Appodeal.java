package com.appodeal.ads;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the ad service (stubs/: the ad SDK and its servers are not rebuilt). It has no
 * ads: show returns false, and each ad type asked for answers through its registered callbacks
 * that it failed to load. The type bits are those the app passes: 1 interstitial, 2 skippable
 * video, 64 banner view, 128 rewarded video, 256 non-skippable video.
 */
public final class Appodeal {
    private static final String TAG = "Appodeal";

    private static InterstitialCallbacks interstitialCallbacks;
    private static SkippableVideoCallbacks skippableVideoCallbacks;
    private static RewardedVideoCallbacks rewardedVideoCallbacks;
    private static NonSkippableVideoCallbacks nonSkippableVideoCallbacks;

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }

    public static void setSkippableVideoCallbacks(SkippableVideoCallbacks callbacks) {
        skippableVideoCallbacks = callbacks;
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
        rewardedVideoCallbacks = callbacks;
    }

    public static void setNonSkippableVideoCallbacks(NonSkippableVideoCallbacks callbacks) {
        nonSkippableVideoCallbacks = callbacks;
    }

    public static void disableLocationPermissionCheck() {
        Log.i(TAG, "location permission check disabled");
    }

    public static void setTesting(boolean testing) {
        Log.i(TAG, "testing " + testing);
    }

    public static void setAutoCache(int adTypes, boolean autoCache) {
        Log.i(TAG, "auto cache " + adTypes + " " + autoCache);
    }

    public static void setBannerViewId(int id) {
        Log.i(TAG, "banner view id " + id);
    }

    public static void initialize(Activity activity, String key, int adTypes) {
        Log.i(TAG, "initialized with key " + key + " for types " + adTypes);
    }

    public static boolean show(Activity activity, int adTypes) {
        Log.i(TAG, "show " + adTypes + ": no ad");
        if ((adTypes & 1) != 0 && interstitialCallbacks != null) {
            interstitialCallbacks.onInterstitialFailedToLoad();
        }
        if ((adTypes & 2) != 0 && skippableVideoCallbacks != null) {
            skippableVideoCallbacks.onSkippableVideoFailedToLoad();
        }
        if ((adTypes & 128) != 0 && rewardedVideoCallbacks != null) {
            rewardedVideoCallbacks.onRewardedVideoFailedToLoad();
        }
        if ((adTypes & 256) != 0 && nonSkippableVideoCallbacks != null) {
            nonSkippableVideoCallbacks.onNonSkippableVideoFailedToLoad();
        }
        return false;
    }

    public static void hide(Activity activity, int adTypes) {
        Log.i(TAG, "hide " + adTypes);
    }

    public static void onResume(Activity activity, int adTypes) {
        Log.i(TAG, "resume " + adTypes);
    }
}
