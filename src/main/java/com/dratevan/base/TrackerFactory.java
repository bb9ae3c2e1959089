/*
 * Dagger factory that asks TrackingModule for a TrackingService on each get and rejects null.
 */
package com.dratevan.base;

import com.dratevan.base.services.TrackingService;

import dagger.internal.Factory;

public final class TrackerFactory implements Factory<TrackingService> {

  private final TrackingModule module;

  @Override
public final TrackingService get() {  
    TrackingService provided = module.provideTracker();
    // provideTracker is not marked nullable, so a null result becomes an error right away.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  private TrackerFactory(TrackingModule module) {    
    assert module != null;
    this.module = module;
  }

  public static Factory<TrackingService> create(TrackingModule module) {  
    return new TrackerFactory(module);
  }

}
