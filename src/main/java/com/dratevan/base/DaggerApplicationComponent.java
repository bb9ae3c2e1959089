/*
 * Wires ApplicationBase's injection as a chain of delegating injectors. inject goes to the
 * MainApplication injector, which first runs the PatchedApplication one. That injector delegates
 * to the TrackedApplication injector, which sets tracker; the MainApplication injector then sets
 * the lazy textService. Both services come through scoped providers, so each is created at most
 * once per component.
 */
package com.dratevan.base;

import com.dratevan.base.services.TrackingService;
import com.dratevan.base.text.FontManager;
import com.dratevan.base.text.TextServiceFactory;
import com.dratevan.base.text.TextServiceModule;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

public final class DaggerApplicationComponent implements ApplicationBase.ApplicationComponent {
  private Provider<TrackingService> analyticsProvider;
  private MembersInjector<TrackedApplication> trackedAppInjector;
  private MembersInjector<PatchedApplication> patchedAppInjector;
  private Provider<FontManager> textProvider;
  private MembersInjector<MainApplication> mainAppInjector;
  private MembersInjector<ApplicationBase> injector;
  
  private DaggerApplicationComponent(ApplicationComponentBuilder builder) {  
    assert builder != null;
    initialize(builder);
  }
  
  public static ApplicationComponentBuilder builder() {  
    return new ApplicationComponentBuilder();
  }
  
  private void initialize(final ApplicationComponentBuilder builder) {  
  
  
      // Scoped, so TrackingModule.provideTracker, and with it AnalyticsTracker's constructor, runs
      // on the first get, and later gets reuse that result.
      this.analyticsProvider = ScopedProvider.create(TrackerFactory.create(builder.module));
    
      // No type above TrackedApplication receives members, so its parent injector is a no-op.
      this.trackedAppInjector = TrackedApplicationMembersInjector.create(
          MembersInjectors.noOp(), analyticsProvider);
    
      this.patchedAppInjector = MembersInjectors.delegatingTo(
          trackedAppInjector);
    
      this.textProvider = ScopedProvider.create(TextServiceFactory.create(builder.textModule));
    
      // Runs the patched, and therefore tracked, injection before setting textService.
      this.mainAppInjector = MainApplicationMembersInjector.create(
          patchedAppInjector, textProvider);
    
      this.injector = MembersInjectors.delegatingTo(mainAppInjector);
    
  }

  
  @Override
public void inject(ApplicationBase application) {
    // One call sets both fields: tracker eagerly, and textService as a Lazy that creates the
    // FontManager on its first get.
    injector.injectMembers(application);
  }


  public static final class ApplicationComponentBuilder {
    private TrackingModule module;
    private TextServiceModule textModule;
    
    private ApplicationComponentBuilder() {  
      
    }
    
    /**
     * build requires module; textModule has no setter here, so it is always a fresh
     * TextServiceModule.
     */
    public ApplicationBase.ApplicationComponent build() {
      if (module == null) {
        throw new IllegalStateException("module must be set");
      }
      if (textModule == null) {
        this.textModule = new TextServiceModule();
      }
      return new DaggerApplicationComponent(this);
    }
    
  
    public ApplicationComponentBuilder module(TrackingModule module) {
      if (module == null) {
        // A null module fails here at once rather than later in build.
        throw new NullPointerException("module");
      }
      this.module = module;
      return this;
    }
  }

}
