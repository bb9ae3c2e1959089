/*
 * Adds a lazily created FontManager, injected by MainApplicationMembersInjector.
 */
package com.dratevan.base;

import com.dratevan.base.text.FontManager;

import dagger.Lazy;

import javax.inject.Inject;

public abstract class MainApplication extends PatchedApplication {
	
	@Inject public Lazy<FontManager> textService;
}
