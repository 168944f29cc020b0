/*
 * Dagger singleton-scoped component built from AppModule and ApiModule, declaring injection into
 * RequestManager and GenerateOtpFragment.
 */
package com.fentatia.kei.dagger;

import com.fentatia.kei.fragment.GenerateOtpFragment;
import com.fentatia.kei.networking.RequestManager;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {AppModule.class, ApiModule.class})
public interface ApiComponent {

    void inject(RequestManager requestManager);

    void inject(GenerateOtpFragment fragment);
}
