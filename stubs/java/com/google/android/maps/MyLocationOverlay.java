package com.google.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Stand-in for Google Maps v1's MyLocationOverlay: the user's place from the Android location
 * manager, whose GPS updates it listens to while enabled; null until a location is known.
 */
public class MyLocationOverlay extends Overlay {

    private final LocationManager mLocationManager;
    private boolean mEnabled;
    private Location mFix;
    private final LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mFix = location;
        }
    };

    public MyLocationOverlay(Context context, MapView mapView) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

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
        Location location = mFix;
        for (String provider : mLocationManager.getProviders(true)) {
            if (location == null) {
                location = mLocationManager.getLastKnownLocation(provider);
            }
        }
        return location == null ? null : new GeoPoint((int) Math.round(location.getLatitude() * 1E6),
                (int) Math.round(location.getLongitude() * 1E6));
    }
}
