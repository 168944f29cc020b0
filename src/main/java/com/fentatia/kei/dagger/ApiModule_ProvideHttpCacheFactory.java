/*
 * Dagger factory for the HTTP cache. Each get asks the Application provider first and then passes
 * the result to ApiModule.provideHttpCache, which creates a fresh Cache object on each call.
 */
package com.fentatia.kei.dagger;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.Cache;

public final class ApiModule_ProvideHttpCacheFactory implements Factory<Cache> {
    private final ApiModule module;

    private final Provider<Application> applicationProvider;

    public ApiModule_ProvideHttpCacheFactory(ApiModule module, Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public Cache get() {
        // The Application is fetched again at every call; this factory never stores it.
        return module.provideHttpCache(applicationProvider.get());
    }

    public static ApiModule_ProvideHttpCacheFactory create(ApiModule module, Provider<Application> applicationProvider) {
        return new ApiModule_ProvideHttpCacheFactory(module, applicationProvider);
    }
}
