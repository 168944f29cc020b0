/*
 * Dagger module that hands out the Application passed to its constructor as the object graph's
 * Application.
 */
package com.fentatia.kei.dagger;

import android.app.Application;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class AppModule {

    /**
     * Returned unchanged by provideApplication; it is null if null was passed in.
     */
    Application mApplication;

    public AppModule(Application application) {
        mApplication = application;
    }

    @Provides
    @Singleton
    Application provideApplication() {
        return mApplication;
    }
}
