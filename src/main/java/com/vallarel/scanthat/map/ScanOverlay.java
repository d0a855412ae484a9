/*
 * Keeps overlay items in its own list and hands them to the maps ItemizedOverlay, which calls size
 * and createItem to read them back whenever populate runs.
 */
package com.vallarel.scanthat.map;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The pins of scans on the map, each drawn with the marker given.
 */
public class ScanOverlay extends ItemizedOverlay<OverlayItem> {

    private List<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

    public ScanOverlay(Drawable defaultMarker) {
        super(defaultMarker);
    }

    public void addOverlay(OverlayItem overlay) {
        mOverlays.add(overlay);
        // populate must follow every add; without it ItemizedOverlay keeps its old item count and
        // the new pin is not drawn.
        populate();
    }

    @Override
    protected OverlayItem createItem(int i) {
        return mOverlays.get(i);
    }

    @Override
    public int size() {
        return mOverlays.size();
    }
}
