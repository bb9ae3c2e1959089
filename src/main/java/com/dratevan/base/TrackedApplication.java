/*
 * Application whose tracker field is filled by TrackedApplicationMembersInjector during
 * ApplicationBase.onCreate.
 */
package com.dratevan.base;

import com.dratevan.base.services.TrackingService;

import javax.inject.Inject;

public abstract class TrackedApplication extends android.app.Application {

	@Inject public TrackingService tracker;
}
