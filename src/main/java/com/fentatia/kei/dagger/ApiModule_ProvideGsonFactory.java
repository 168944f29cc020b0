/*
 * Dagger factory that calls ApiModule.provideGson on each get. It keeps no instance of its own, so
 * every call builds a new Gson.
 */
package com.fentatia.kei.dagger;

import com.google.gson.Gson;

import dagger.internal.Factory;

public final class ApiModule_ProvideGsonFactory implements Factory<Gson> {
    private final ApiModule module;

    public ApiModule_ProvideGsonFactory(ApiModule module) {
        this.module = module;
    }

    @Override
    public Gson get() {
        return module.provideGson();
    }

    public static ApiModule_ProvideGsonFactory create(ApiModule module) {
        return new ApiModule_ProvideGsonFactory(module);
    }
}
