/*
 * Holds process-wide state for the app: the latest verification status, three message strings, a
 * verified flag and the selected brand, all read and written through plain accessors. On startup
 * it sets Remote Config defaults, starts a fetch that activates the new values only when it
 * succeeds, and builds the Dagger component that injects Retrofit into the RequestManager
 * singleton. setBrand also copies the brand's URL into ConfigData's baseURL, so a brand must be
 * set before code that reads that URL. getNetComponent returns null until onCreate has run.
 */
package com.fentatia.kei.application;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.fentatia.kei.dagger.ApiComponent;
import com.fentatia.kei.dagger.ApiModule;
import com.fentatia.kei.dagger.AppModule;
import com.fentatia.kei.dagger.DaggerApiComponent;
import com.fentatia.kei.model.Brand;
import com.fentatia.kei.model.ConfigData;
import com.fentatia.kei.networking.RequestManager;

import java.util.HashMap;
import java.util.Map;

public class NextStepUpApplication extends Application {

    private static final String TAG = "NextStepUpApplication";

    public boolean singleBrand = true;
    private boolean isProductVerified = false;

    private ApiComponent mApiComponent;

    /**
     * The status and messages start as empty strings, so their getters return "" rather than null
     * until a setter is called.
     */
    private String verificationResponseStatus = "";
    private String verificationResponseMsg1 = "";
    private String verificationResponseMsg2 = "";
    private String verificationResponseMsg3 = "";

    private Brand brand;

    public void setVerificationResponseStatus(String status) {
        this.verificationResponseStatus = status;
    }

    public String getVerificationResponseStatus() {
        return this.verificationResponseStatus;
    }

    public void setVerificationResponseMsg1(String msg) {
        this.verificationResponseMsg1 = msg;
    }

    public String getVerificationResponseMsg1() {
        return this.verificationResponseMsg1;
    }

    public void setVerificationResponseMsg2(String msg) {
        this.verificationResponseMsg2 = msg;
    }

    public String getVerificationResponseMsg2() {
        return this.verificationResponseMsg2;
    }

    public void setVerificationResponseMsg3(String msg) {
        this.verificationResponseMsg3 = msg;
    }

    public String getVerificationResponseMsg3() {
        return this.verificationResponseMsg3;
    }

    public void setIsProductVerified(boolean isProductVerified) {
        this.isProductVerified = isProductVerified;
    }

    public boolean getIsProductVerified() {
        return this.isProductVerified;
    }

    public Brand getBrand() {
        return brand;
    }

    public void setBrand(Brand brand) {
        this.brand = brand;
        // The brand must be non-null: a null brand throws NullPointerException here, after the
        // field has already been replaced.
        ConfigData.sharedConfigData().baseURL = brand.getBrandUrl();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        Map<String, Object> defaultsMap = new HashMap<>();
        // These values apply until a fetched config is activated, so a first launch with no
        // network still reads a defined force-update flag, version and store URL.
        defaultsMap.put("force_update_required", false);
        defaultsMap.put("force_update_current_version", "1.0.0");
        defaultsMap.put("force_update_store_url", "https://play.google.com/store/apps/details?id=com.fentatia.kei");
        mFirebaseRemoteConfig.setDefaults(defaultsMap);

        // In seconds: a fetch within 60 seconds of the last fetch reuses the cached values instead
        // of contacting the server.
        long cacheExpiration = 60;

        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // On failure nothing is activated, so the defaults or the values from an
                        // earlier activation stay in effect.
                        if (task.isSuccessful()) {
                            Log.d(TAG, "remote config is fetched.");
                            mFirebaseRemoteConfig.activateFetched();
                        }
                    }
                });
        // Both modules must be passed, or build() throws IllegalStateException; the component must
        // exist before the next line injects Retrofit into RequestManager.
        mApiComponent = DaggerApiComponent.builder()
                .appModule(new AppModule(this))
                .apiModule(new ApiModule("https://backend.example"))
                .build();

        //injecting retrofit to the RequestManager singleton
        mApiComponent.inject(RequestManager.getInstance());

    }

    public ApiComponent getNetComponent() {
        return mApiComponent;
    }
}
