/*
 * Records screen views, events with a numeric value and string variables; each implementation is
 * also Named.
 */
package com.dratevan.base.services;

import com.dratevan.base.Named;

public interface TrackingService extends Named {

    void trackScreen(String screenName, String screenId);

    void trackEvent(String category, String action, long value);

    void setVariable(String name, String value);
}
