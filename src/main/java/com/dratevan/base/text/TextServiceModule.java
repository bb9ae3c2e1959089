/*
 * A Dagger module that provides the FontManager, scoped as @Singleton.
 */
package com.dratevan.base.text;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public final class TextServiceModule {

    @Provides @Singleton public final FontManager provideFontManager() {
        return new FontManager();
    }
}
