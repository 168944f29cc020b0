/*
 * Dagger members injector for RequestManager that fills its retrofit field from a Provider. create
 * wraps a provider, and injectMembers takes a Retrofit from it and assigns it through
 * injectRetrofit.
 */
package com.fentatia.kei.networking;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class RequestManager_MembersInjector implements MembersInjector<RequestManager> {
    private final Provider<Retrofit> retrofitProvider;

    public RequestManager_MembersInjector(Provider<Retrofit> retrofitProvider) {

        this.retrofitProvider = retrofitProvider;
    }

    public static MembersInjector<RequestManager> create(Provider<Retrofit> retrofitProvider) {
        return new RequestManager_MembersInjector(retrofitProvider);
    }

    @Override
    public void injectMembers(RequestManager instance) {
        // The provider is asked once per injection, so whether instances share one Retrofit
        // depends on how that provider is scoped.
        injectRetrofit(instance, retrofitProvider.get());
    }

    public static void injectRetrofit(RequestManager instance, Retrofit retrofit) {
        // The field is assigned directly, so RequestManager.retrofit must be visible from this
        // package.
        instance.retrofit = retrofit;
    }
}
