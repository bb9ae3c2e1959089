/*
 * Injects MainApplication: it runs the parent PatchedApplication injection, then sets textService
 * to a lazy wrapper around the FontManager provider.
 */
package com.dratevan.base;

import com.dratevan.base.text.FontManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainApplicationMembersInjector implements MembersInjector<MainApplication> {

  private final MembersInjector<PatchedApplication> patchedInjector;
  private final Provider<FontManager> textProviderField;

  private MainApplicationMembersInjector(
      MembersInjector<PatchedApplication> patchedInjector,
      Provider<FontManager> textProviderField) {    
    assert patchedInjector != null;
    this.patchedInjector = patchedInjector;
    assert textProviderField != null;
    this.textProviderField = textProviderField;
  }

  @Override
public final void injectMembers(MainApplication instance) {  
    // A null instance throws NullPointerException before any injection happens.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
  
    // The parent injection runs first, so tracker is set before textService.
    patchedInjector.injectMembers(instance);  
    // The Lazy calls the provider on its first get and keeps that value, so no FontManager is
    // built during injection.
    instance.textService = dagger.internal.DoubleCheckLazy.create(textProviderField);
  }

  public static MembersInjector<MainApplication> create(
      MembersInjector<PatchedApplication> patchedInjector,
      Provider<FontManager> textProviderField) {  
    return new MainApplicationMembersInjector(patchedInjector, textProviderField);
  }
}
