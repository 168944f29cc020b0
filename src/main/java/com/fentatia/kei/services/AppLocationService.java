package com.fentatia.kei.services;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.annotation.NonNull;

/**
 * Reads the device's location from a given provider, when that provider is enabled and fine
 * location is permitted.
 */
public class AppLocationService implements LocationListener {

    private static final long MIN_TIME_FOR_UPDATE = 1000 * 60 * 2;
    private static final float MIN_DISTANCE_FOR_UPDATE = 10;

    private Context context;
    private LocationManager locationManager;

    public AppLocationService(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Returns the provider's last known location, or null when the provider is disabled, the
     * permission is missing or no fix is known yet. Updates are requested too, so that the
     * provider keeps its fix fresh for the next call.
     */
    public Location getLocation(String provider) {
        if (locationManager != null && locationManager.isProviderEnabled(provider)
                && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager.requestLocationUpdates(provider, MIN_TIME_FOR_UPDATE, MIN_DISTANCE_FOR_UPDATE, this, Looper.getMainLooper());
            return locationManager.getLastKnownLocation(provider);
        }
        return null;
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
    }
}
