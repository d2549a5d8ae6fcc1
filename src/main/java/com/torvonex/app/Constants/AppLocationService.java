/*
 * Wraps the platform LocationManager, looked up once in the constructor, so callers can ask for
 * the last cached fix of a named provider without requesting fresh updates.
 */
package com.torvonex.app.Constants;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the device position from the platform LocationManager. The caller holds the location
 * permission.
 */
public class AppLocationService {
    private final LocationManager locationManager;

    public AppLocationService(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The last fix known to the given provider, or null if it is off or has none. */
    @SuppressLint("MissingPermission")
    public Location getLocation(String provider) {
        // A missing service and a disabled provider both yield null, so callers must handle null
        // as well as an old cached fix.
        if (locationManager == null || !locationManager.isProviderEnabled(provider)) {
            return null;
        }
        return locationManager.getLastKnownLocation(provider);
    }
}
