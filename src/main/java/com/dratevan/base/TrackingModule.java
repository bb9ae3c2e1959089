/*
 * Dagger module that builds the app's TrackingService as an AnalyticsTracker for the application
 * it is given.
 */
package com.dratevan.base;

import com.dratevan.base.services.TrackingService;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public final class TrackingModule {

    private final android.app.Application application;

    public TrackingModule(final android.app.Application application) {
        this.application = application;
    }

    @Provides @Singleton public final TrackingService provideTracker() {
        return new AnalyticsTracker(application);
    }
}
