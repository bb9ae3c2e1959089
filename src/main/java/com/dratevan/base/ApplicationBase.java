/*
 * Injects tracker and textService through the Dagger component only after the parent onCreate
 * chain finishes, so those parent methods run with both fields unset.
 */
package com.dratevan.base;

import dagger.Component;

import javax.inject.Singleton;

public abstract class ApplicationBase extends MainApplication {
	
	@Override
	public void onCreate() {
		super.onCreate();

		DaggerApplicationComponent.builder()
                .module(new TrackingModule(this))
                .build().inject(this);
	}

	@Component
    @Singleton
	interface ApplicationComponent {
		void inject(ApplicationBase application);
	}
}
