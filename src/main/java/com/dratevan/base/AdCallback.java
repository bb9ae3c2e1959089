package com.dratevan.base;

/**
 * Given to showVideo; AppodealCallbacks stores it and tells it when the ad service reports the
 * video watched.
 */
public interface AdCallback {

    /**
     * The video asked for with this placement (showVideo's key) was watched.
     */
    void videoWatched(Integer placement);
}
