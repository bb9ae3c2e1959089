package com.appodeal.ads;

/** Stand-in for the ad service's callback interface (stubs/: the ad SDK is not served). */
public interface RewardedVideoCallbacks {
    void onRewardedVideoLoaded();
    void onRewardedVideoFailedToLoad();
    void onRewardedVideoShown();
    void onRewardedVideoFinished(int amount, String name);
    void onRewardedVideoClosed(boolean finished);
}
