/*
 * Dagger factory for the OkHttpClient. Each get fetches a Cache from its provider and hands it to
 * ApiModule.provideOkhttpClient, so this class itself keeps no client between calls.
 */
package com.fentatia.kei.dagger;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public final class ApiModule_ProvideOkhttpClientFactory implements Factory<OkHttpClient> {
    private final ApiModule module;

    private final Provider<Cache> cacheProvider;

    public ApiModule_ProvideOkhttpClientFactory(ApiModule module, Provider<Cache> cacheProvider) {
        this.module = module;
        this.cacheProvider = cacheProvider;
    }

    @Override
    public OkHttpClient get() {
        // A new client is built on every call around whatever Cache the provider returns.
        return module.provideOkhttpClient(cacheProvider.get());
    }

    public static ApiModule_ProvideOkhttpClientFactory create(ApiModule module, Provider<Cache> cacheProvider) {
        return new ApiModule_ProvideOkhttpClientFactory(module, cacheProvider);
    }
}
