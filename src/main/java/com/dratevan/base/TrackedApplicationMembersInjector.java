/*
 * Injects TrackedApplication: it runs the injector given for android.app.Application, then sets
 * tracker from the provider. The PatchedApplication and MainApplication injectors delegate to the
 * injector this returns.
 */
package com.dratevan.base;

import com.dratevan.base.services.TrackingService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TrackedApplicationMembersInjector implements MembersInjector<TrackedApplication> {

  private final MembersInjector<android.app.Application> applicationInjector;
  private final Provider<TrackingService> trackerProvider;

  private TrackedApplicationMembersInjector(
      MembersInjector<android.app.Application> applicationInjector,
      Provider<TrackingService> trackerProvider) {    
    assert applicationInjector != null;
    this.applicationInjector = applicationInjector;
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
  }

  @Override
public final void injectMembers(TrackedApplication instance) {  
    // A null instance throws before any field is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
  
    applicationInjector.injectMembers(instance);  
    // Read from the provider at injection time; with the scoped provider that
    // DaggerApplicationComponent passes, this is the component's single AnalyticsTracker.
    instance.tracker = trackerProvider.get();
  }

  public static MembersInjector<TrackedApplication> create(
      MembersInjector<android.app.Application> applicationInjector,
      Provider<TrackingService> trackerProvider) {  
    return new TrackedApplicationMembersInjector(applicationInjector, trackerProvider);
  }
}
