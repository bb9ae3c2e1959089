/*
 * Sets up crash reporting, then runs the inherited startup chain, then configures the Appodeal SDK
 * and publishes one AppodealCallbacks object as both ad handlers in AppConfig.
 */
package com.dratevan.base;

import com.appodeal.ads.Appodeal;
import com.dratevan.base.helpers.AppSettings;

import org.acra.ACRA;

public class Application extends ApplicationBase {

    @Override
    public void onCreate() {
        // Crash reports are set up first, with the settings of the application class's annotation.
        ACRA.init(this);
        super.onCreate();

        // One instance takes all four kinds of SDK callback, so a finished video of any kind
        // reaches the same stored AdCallback.
        AppodealCallbacks callbacks = new AppodealCallbacks();
        Appodeal.setRewardedVideoCallbacks(callbacks);
        Appodeal.setNonSkippableVideoCallbacks(callbacks);
        Appodeal.setSkippableVideoCallbacks(callbacks);
        Appodeal.setInterstitialCallbacks(callbacks);

        // Without the coarse-location permission, the SDK's own permission check is turned off.
        if(!AppSettings.hasPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            Appodeal.disableLocationPermissionCheck();
        }
        Appodeal.setTesting(false);
        Appodeal.setAutoCache(195, true);

        // Until these two lines run, both AppConfig handlers are null.
        AppConfig.videoAdHandler = callbacks;
        AppConfig.adHandler = callbacks;
    }
}
