package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics SDK's tracker (stubs/: not served). It sends nothing: a(name, value)
 * sets a parameter, a(hit) logs the hit with the parameters set so far, and b(), c(), d() turn
 * on the tracker's features, which are only logged.
 */
public final class g {
    private final String trackingId;
    private final Map<String, String> parameters = new HashMap<>();

    g(String trackingId) {
        this.trackingId = trackingId;
    }

    public void a(String name, String value) {
        parameters.put(name, value);
        Log.i("Analytics", trackingId + " set " + name + "=" + value);
    }

    public void a(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(parameters);
        sent.putAll(hit);
        Log.i("Analytics", trackingId + " hit " + sent);
    }

    public void b() {
        Log.i("Analytics", trackingId + " exception reporting on");
    }

    public void c() {
        Log.i("Analytics", trackingId + " advertising id collection on");
    }

    public void d() {
        Log.i("Analytics", trackingId + " auto activity tracking on");
    }
}
