package com.appodeal.ads;

/** Stand-in for the ad service's callback interface (stubs/: the ad SDK is not served). */
public interface NonSkippableVideoCallbacks {
    void onNonSkippableVideoLoaded();
    void onNonSkippableVideoFailedToLoad();
    void onNonSkippableVideoShown();
    void onNonSkippableVideoFinished();
    void onNonSkippableVideoClosed(boolean finished);
}
