package com.dratevan.base;

import com.dratevan.base.services.TrackingService;

import dagger.a.b;

public final class TrackerFactory implements b<TrackingService> {

  private final TrackingModule module;

  @Override
public final TrackingService a() {  
    // Rejects null so every consumer of TrackingService receives a non-null instance.
    TrackingService provided = module.provideTracker();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  private TrackerFactory(TrackingModule module) {    
    assert module != null;
    this.module = module;
  }

  public static b<TrackingService> create(TrackingModule module) {  
    return new TrackerFactory(module);
  }

}
