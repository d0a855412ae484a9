package com.google.android.maps;

/**
 * Stand-in for Google Maps v1's OverlayItem: a point with a title and a snippet.
 */
public class OverlayItem {

    private final GeoPoint mPoint;

    /**
     * Title and snippet are dropped here, while Maps v1 keeps both.
     */
    public OverlayItem(GeoPoint point, String title, String snippet) {
        mPoint = point;
    }

    public GeoPoint getPoint() {
        return mPoint;
    }
}
