// Stand-in for the Play in-app update API's UpdateAvailability: whether the store has a newer
// version of the app.
package com.google.android.play.core.install.model;

public final class UpdateAvailability {

    public static final int UPDATE_NOT_AVAILABLE = 1;
    public static final int UPDATE_AVAILABLE = 2;

    private UpdateAvailability() {
    }
}
