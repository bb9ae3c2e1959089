package com.appodeal.ads;

/** Stand-in for the ad service's callback interface (stubs/: the ad SDK is not served). */
public interface SkippableVideoCallbacks {
    void onSkippableVideoLoaded();
    void onSkippableVideoFailedToLoad();
    void onSkippableVideoShown();
    void onSkippableVideoFinished();
    void onSkippableVideoClosed(boolean finished);
}
