package com.google.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Stand-in for Google Maps v1's MyLocationOverlay: the user's place, read from the Android
 * location manager once enabled; null until a location is known.
 */
public class MyLocationOverlay extends Overlay {

    private final LocationManager mLocationManager;
    private boolean mEnabled;

    public MyLocationOverlay(Context context, MapView mapView) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean enableMyLocation() {
        mEnabled = true;
        return true;
    }

    public GeoPoint getMyLocation() {
        if (!mEnabled) {
            return null;
        }
        for (String provider : mLocationManager.getProviders(true)) {
            Location location = mLocationManager.getLastKnownLocation(provider);
            if (location != null) {
                return new GeoPoint((int) Math.round(location.getLatitude() * 1E6),
                        (int) Math.round(location.getLongitude() * 1E6));
            }
        }
        return null;
    }
}
