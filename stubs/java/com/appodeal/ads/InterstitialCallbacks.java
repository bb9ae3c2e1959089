package com.appodeal.ads;

/** Stand-in for the ad service's callback interface (stubs/: the ad SDK is not served). */
public interface InterstitialCallbacks {
    void onInterstitialLoaded(boolean isPrecache);
    void onInterstitialFailedToLoad();
    void onInterstitialShown();
    void onInterstitialClicked();
    void onInterstitialClosed();
}
