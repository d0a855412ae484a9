package com.google.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Stand-in for Google Maps v1's MyLocationOverlay: the user's place, read from the Android
 * location manager while enabled; null until a location is known. While enabled it is registered
 * for GPS updates; as no map is drawn, an update has nothing to redraw, and the manager's last
 * known location already holds it.
 */
public class MyLocationOverlay extends Overlay {

    private final LocationManager mLocationManager;
    private boolean mEnabled;
    private final LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
        }
    };

    public MyLocationOverlay(Context context, MapView mapView) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Always true and GPS only here; Maps v1 registers for both the GPS and network providers and
     * returns whether at least one could be enabled.
     */
    public boolean enableMyLocation() {
        mEnabled = true;
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mListener);
        return true;
    }

    public void disableMyLocation() {
        mEnabled = false;
        mLocationManager.removeUpdates(mListener);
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
