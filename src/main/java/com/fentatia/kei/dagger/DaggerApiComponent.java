/*
 * Implements ApiComponent by building a chain of providers: Gson and Application providers feed
 * the HTTP cache, the cache feeds the OkHttpClient, and Gson plus the client feed Retrofit. Each
 * provider is wrapped in DoubleCheck, so each object is built at most once per component. The
 * Builder collects both modules and refuses to build without them. inject(RequestManager) sets
 * Retrofit on the instance, while inject(GenerateOtpFragment) sets nothing.
 */
package com.fentatia.kei.dagger;

import android.app.Application;

import com.google.gson.Gson;
import com.fentatia.kei.fragment.GenerateOtpFragment;
import com.fentatia.kei.networking.RequestManager;
import com.fentatia.kei.networking.RequestManager_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class DaggerApiComponent implements ApiComponent {
  private Provider<Gson> provideGsonProvider;

  private Provider<Application> provideApplicationProvider;

  private Provider<Cache> provideHttpCacheProvider;

  private Provider<OkHttpClient> provideOkhttpClientProvider;

  private Provider<Retrofit> provideRetrofitProvider;

  private DaggerApiComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // DoubleCheck.provider memoises the factory: the first get() creates the object and later
    // calls return that same instance, which gives the @Singleton scope.
    this.provideGsonProvider = DoubleCheck.provider(ApiModule_ProvideGsonFactory.create(builder.apiModule));

    this.provideApplicationProvider =
        DoubleCheck.provider(AppModule_ProvideApplicationFactory.create(builder.appModule));

    // Each factory captures the provider field as it is at this moment, so the assignments must
    // follow dependency order; moving this above the application provider would pass null.
    this.provideHttpCacheProvider =
        DoubleCheck.provider(
            ApiModule_ProvideHttpCacheFactory.create(builder.apiModule, provideApplicationProvider));

    this.provideOkhttpClientProvider =
        DoubleCheck.provider(
            ApiModule_ProvideOkhttpClientFactory.create(builder.apiModule, provideHttpCacheProvider));

    this.provideRetrofitProvider = DoubleCheck.provider(ApiModule_ProvideRetrofitFactory.create(builder.apiModule, provideGsonProvider, provideOkhttpClientProvider));
  }

  @Override
  public void inject(RequestManager requestManager) {
    injectRequestManager(requestManager);
  }

  @Override
  public void inject(GenerateOtpFragment fragment) {}

  private RequestManager injectRequestManager(RequestManager instance) {
    // The first get() builds the whole chain lazily: Retrofit pulls Gson and the client, the
    // client pulls the cache, and the cache pulls the Application.
    RequestManager_MembersInjector.injectRetrofit(instance, provideRetrofitProvider.get());
    return instance;
  }

  public static final class Builder {
    private ApiModule apiModule;

    private AppModule appModule;

    private Builder() {}

    /**
     * Fails with IllegalStateException naming the missing module's class if either setter was
     * never called.
     */
    public ApiComponent build() {
      if (apiModule == null) {
        throw new IllegalStateException(ApiModule.class.getCanonicalName() + " must be set");
      }
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerApiComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      // Preconditions.checkNotNull throws NullPointerException, so a null module fails here rather
      // than at build().
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder apiModule(ApiModule apiModule) {
      this.apiModule = Preconditions.checkNotNull(apiModule);
      return this;
    }
  }
}
