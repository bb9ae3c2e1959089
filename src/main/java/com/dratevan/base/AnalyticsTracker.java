package com.dratevan.base;

import com.google.android.gms.analytics.c;
import com.google.android.gms.analytics.d;
import com.google.android.gms.analytics.g;
import com.dratevan.base.helpers.ErrorLogger;
import com.dratevan.base.services.TrackingService;

public class AnalyticsTracker implements TrackingService {
	
	private c analytics;
	private g tracker;

    /**
     * The tracker id comes from a string resource; setup runs each time
     * TrackingModule.provideTracker builds a tracker.
     */
    public AnalyticsTracker(android.app.Application application) {
		this.analytics = c.a(application);
		this.tracker = analytics.a(application.getResources().getString(AppResources.StringIds.analyticsTrackerId));
		this.tracker.b();
		this.tracker.d();
		this.tracker.c();
		
        // A failure here is only logged, so the constructor still returns.
        try {
        	com.supersonicads.sdk.c_2.a().a(application);
        } catch(Throwable e) {
        	 ErrorLogger.log(this, e);
        }
    }

	@Override
	public final void trackScreen(String screenName, String screenId) {
		// Tracking errors are logged and never reach the callers.
		try {
			tracker.a(screenName, screenId);
		} catch(Throwable e) {
			ErrorLogger.log(this, e);
		}
	}
	
	@Override
	public final void trackEvent(String category, String screenSubId, long value) {
		try {
    		d.a_2 builder = new d.a_2()
    			.a(category)
    			.b(screenSubId)
                .a(value);
    		
    		tracker.a(builder.a());
		} catch(Throwable e) {
			ErrorLogger.log(this, e);
		}
    }

    @Override
    public final void setVariable(String name, String value) {
        try {
            tracker.a(name, value);
        } catch(Throwable e) {
            ErrorLogger.log(this, e);
        }
    }

    @Override
    public final String getName() {
        return AnalyticsTracker.class.getSimpleName();
    }
}
