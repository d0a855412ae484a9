package com.google.android.maps;

/**
 * Stand-in for Google Maps v1's MapController: it moves its MapView's centre and zoom.
 */
public class MapController {

    GeoPoint mCenter;
    int mZoom = 1;

    public void setCenter(GeoPoint point) {
        mCenter = point;
    }

    /**
     * No clamping here, unlike Maps v1, which clamps the level to between 1 and 21 and returns
     * that.
     */
    public int setZoom(int zoomLevel) {
        mZoom = zoomLevel;
        return mZoom;
    }

    /** No renderer here, so the move is not animated. */
    public void animateTo(GeoPoint point) {
        mCenter = point;
    }
}
