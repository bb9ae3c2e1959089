/*
 * A Dagger factory that gives the FontManager built by TextServiceModule and throws
 * NullPointerException if the module returns null. Instances come only from create, and each get
 * asks the held module again.
 */
package com.dratevan.base.text;

import dagger.internal.Factory;

public final class TextServiceFactory implements Factory<FontManager> {

  private final TextServiceModule module;

  @Override
public final FontManager get() {
    FontManager provided = module.provideFontManager();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  private TextServiceFactory(TextServiceModule module) {
    assert module != null;
    this.module = module;
  }

  public static Factory<FontManager> create(TextServiceModule module) {
    return new TextServiceFactory(module);
  }

}
