// Stand-in for Firebase's FirebaseInstanceId: an id for this app installation, a random UUID made
// once and kept in the application's SharedPreferences (or for the process, when no application
// is running).
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS_NAME = "com.google.firebase.iid";
    private static final String KEY_ID = "instance_id";
    private static FirebaseInstanceId instance;
    private String id;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getId() {
        if (id != null) {
            return id;
        }
        Context context = currentApplication();
        if (context == null) {
            id = UUID.randomUUID().toString();
            return id;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String stored = preferences.getString(KEY_ID, null);
        if (stored == null) {
            stored = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_ID, stored).apply();
        }
        id = stored;
        return id;
    }

    // The real library is given the application when the app starts; getInstance() takes no
    // Context, so the running application is looked up instead.
    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
