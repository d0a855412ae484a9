package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps v1's MapView (a map renderer is not rebuilt): a plain view that keeps
 * its controller's centre and zoom and its overlays.
 */
public class MapView extends View {

    private final MapController mController = new MapController();
    private final List<Overlay> mOverlays = new ArrayList<Overlay>();

    /**
     * Any Context is accepted here, whereas Maps v1's MapView throws unless it is created inside a
     * MapActivity.
     */
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapController getController() {
        return mController;
    }

    public List<Overlay> getOverlays() {
        return mOverlays;
    }

    public GeoPoint getMapCenter() {
        return mController.mCenter;
    }

    public int getZoomLevel() {
        return mController.mZoom;
    }
}
