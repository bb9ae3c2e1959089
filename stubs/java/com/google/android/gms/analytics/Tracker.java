package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics SDK's tracker (stubs/: not served). It sends nothing: set(name,
 * value) sets a parameter, send(hit) logs the hit with the parameters set so far, and the enable
 * calls turn on the tracker's features, which are only logged.
 */
public final class Tracker {
    private final String trackingId;
    private final Map<String, String> parameters = new HashMap<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void set(String name, String value) {
        parameters.put(name, value);
        Log.i("Analytics", trackingId + " set " + name + "=" + value);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(parameters);
        sent.putAll(hit);
        Log.i("Analytics", trackingId + " hit " + sent);
    }

    public void enableExceptionReporting(boolean enable) {
        Log.i("Analytics", trackingId + " exception reporting " + enable);
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        Log.i("Analytics", trackingId + " advertising id collection " + enable);
    }

    public void enableAutoActivityTracking(boolean enable) {
        Log.i("Analytics", trackingId + " auto activity tracking " + enable);
    }
}
