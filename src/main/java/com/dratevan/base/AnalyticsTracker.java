/*
 * Sends screen data, events and named values to Google Analytics through one tracker built from a
 * tracker id string resource, and reports app start to the SSAFactory advertiser instance. The
 * constructor configures the tracker once, and every later call goes through it. Each method
 * catches any Throwable and hands it to ErrorLogger, so analytics failures never reach callers.
 */
package com.dratevan.base;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dratevan.base.helpers.ErrorLogger;
import com.dratevan.base.services.TrackingService;
import com.supersonicads.sdk.SSAFactory;

public class AnalyticsTracker implements TrackingService {
	
	private GoogleAnalytics analytics;
	private Tracker tracker;

    public AnalyticsTracker(android.app.Application application) {
		this.analytics = GoogleAnalytics.getInstance(application);
		// The id comes from AppResources.StringIds.analyticsTrackerId, and this lookup sits
		// outside any try block, so a missing resource makes the constructor throw.
		this.tracker = analytics.newTracker(application.getResources().getString(AppResources.StringIds.analyticsTrackerId));
		this.tracker.enableExceptionReporting(true);
		this.tracker.enableAutoActivityTracking(true);
		this.tracker.enableAdvertisingIdCollection(true);
		
        // Reporting app start has its own try, so a failure in that SDK is logged and the tracker
        // is still built.
        try {
        	SSAFactory.getAdvertiserInstance().reportAppStarted(application);
        } catch(Throwable e) {
        	 ErrorLogger.log(this, e);
        }
    }

	@Override
	public final void trackScreen(String screenName, String screenId) {
		try {
			// Stores the name/id pair on the tracker rather than sending a hit, so it applies to
			// the hits sent after it.
			tracker.set(screenName, screenId);
		} catch(Throwable e) {
			ErrorLogger.log(this, e);
		}
	}
	
	@Override
	public final void trackEvent(String category, String action, long value) {
		try {
    		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
    			.setCategory(category)
    			.setAction(action)
                .setValue(value);
    		
    		// One event hit per call, carrying category, action and the given value, with no
    		// label.
    		tracker.send(builder.build());
		} catch(Throwable e) {
			ErrorLogger.log(this, e);
		}
    }

    @Override
    public final void setVariable(String name, String value) {
        try {
            tracker.set(name, value);
        } catch(Throwable e) {
            ErrorLogger.log(this, e);
        }
    }

    @Override
    public final String getName() {
        return AnalyticsTracker.class.getSimpleName();
    }
}
