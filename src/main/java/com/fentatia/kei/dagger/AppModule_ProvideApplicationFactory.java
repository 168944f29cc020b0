/*
 * Dagger factory whose get returns AppModule.provideApplication, the Application object given to
 * that module.
 */
package com.fentatia.kei.dagger;

import android.app.Application;

import dagger.internal.Factory;

public final class AppModule_ProvideApplicationFactory implements Factory<Application> {
    private final AppModule module;

    public AppModule_ProvideApplicationFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public Application get() {
        return module.provideApplication();
    }

    public static AppModule_ProvideApplicationFactory create(AppModule module) {
        return new AppModule_ProvideApplicationFactory(module);
    }
}
