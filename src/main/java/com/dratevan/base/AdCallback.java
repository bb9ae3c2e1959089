package com.dratevan.base;

/**
 * Marker type with no methods; AppodealCallbacks only stores the instance.
 */
public interface AdCallback {
}
