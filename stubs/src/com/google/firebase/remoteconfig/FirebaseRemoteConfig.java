// Stand-in for Firebase Remote Config: there is no remote service, so a fetch brings whatever
// fetchedValues holds (nothing, unless a caller puts values in), activateFetched makes those the
// active values, and the getters fall back to the defaults for keys with no active value.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    /**
     * The values the last fetch brought; activateFetched makes them the active ones.
     */
    public final Map<String, Object> fetchedValues = new HashMap<>();

    private final Map<String, Object> activeValues = new HashMap<>();
    private final Map<String, Object> defaults = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized void setDefaults(Map<String, Object> defaults) {
        this.defaults.clear();
        this.defaults.putAll(defaults);
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forResult(null);
    }

    public synchronized boolean activateFetched() {
        activeValues.clear();
        activeValues.putAll(fetchedValues);
        return true;
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(String.valueOf(getValue(key)));
    }

    public String getString(String key) {
        Object value = getValue(key);
        return value == null ? "" : String.valueOf(value);
    }

    private synchronized Object getValue(String key) {
        return activeValues.containsKey(key) ? activeValues.get(key) : defaults.get(key);
    }
}
