/*
 * Dagger module for the networking singletons. The Application gives a 10 MiB disk cache in its
 * cache directory, and that cache goes into one OkHttpClient. The client and a default Gson then
 * build the Retrofit for the base URL passed to the constructor.
 */
package com.fentatia.kei.dagger;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@Module
public class ApiModule {

    /**
     * Handed to Retrofit.Builder.baseUrl, which rejects a URL whose path does not end in a slash.
     */
    String mBaseUrl;

    public ApiModule(String baseUrl) {
        this.mBaseUrl = baseUrl;
    }

    @Provides
    @Singleton
    Cache provideHttpCache(Application application) {
        // 10 * 1024 * 1024 = 10,485,760 bytes, the most OkHttp may store in this cache directory.
        int cacheSize = 10 * 1024 * 1024;
        return new Cache(application.getCacheDir(), cacheSize);
    }

    @Provides
    @Singleton
    Gson provideGson() {
        return new GsonBuilder().create();
    }

    @Provides
    @Singleton
    OkHttpClient provideOkhttpClient(Cache cache) {
        return new OkHttpClient.Builder().cache(cache).build();
    }

    @Provides
    @Singleton
    Retrofit provideRetrofit(Gson gson, OkHttpClient okHttpClient) {
        // Callbacks are delivered on the main thread, as Retrofit does on a device.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(mBaseUrl)
                .client(okHttpClient)
                .callbackExecutor(mainHandler::post)
                .build();
    }
}
