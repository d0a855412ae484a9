package com.vallarel.scanthat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.vallarel.scanthat.map.ScanOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapTest extends AppTestSupport {

    private LocationActivity tapRow(int position) {
        MainActivity main = startMain();
        list(main).getChildAt(position).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
    }

    private static MapView pressMyLocation(LocationActivity activity) {
        MapView map = (MapView) activity.findViewById(R.id.map);
        ((ViewGroup) map.getParent()).getChildAt(0).performClick();
        return map;
    }

    @Test
    public void aRowWithAPlaceOpensTheMapOnItsPinAndMyLocationMovesToTheUser() {
        saveScan("placed", "/a.png", "48856600", "2352200", 1L);
        LocationActivity activity = tapRow(0);
        MapView map = pressMyLocation(activity);
        assertEquals("user location wasn't found", ShadowToast.getTextOfLatestToast());
        assertEquals(48856600, map.getMapCenter().getLatitudeE6());
        assertEquals(2352200, map.getMapCenter().getLongitudeE6());
        assertEquals(15, map.getZoomLevel());
        assertEquals(2, map.getOverlays().size());
        ScanOverlay pin = (ScanOverlay) map.getOverlays().get(0);
        assertEquals(48856600, pin.getItem(0).getPoint().getLatitudeE6());
        assertTrue(map.getOverlays().get(1) instanceof MyLocationOverlay);

        setLocation(45.5, -73.6);
        pressMyLocation(activity);
        assertEquals(45500000, map.getMapCenter().getLatitudeE6());
        assertEquals(-73600000, map.getMapCenter().getLongitudeE6());
    }

    @Test
    public void aRowWithoutAPlaceOpensTheMapWithNoOverlays() {
        saveScan("nowhere", "/b.png", "", "", 1L);
        setLocation(45.5, -73.6);
        LocationActivity activity = tapRow(0);
        MapView map = pressMyLocation(activity);
        assertEquals(0, map.getOverlays().size());
        assertEquals("user location wasn't found", ShadowToast.getTextOfLatestToast());
    }
}
