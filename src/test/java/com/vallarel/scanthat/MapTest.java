/*
 * Robolectric tests that open the map screen from a tapped row of the main list and check its
 * centre, zoom and overlays, and that it follows the user only while started. tapRow starts
 * LocationActivity from the main screen and keeps its controller in mapScreen, so a test can later
 * pause and resume that same map. pressMyLocation clicks the first child of the map's parent.
 * Saved scans give latitude and longitude as E6 strings.
 */
package com.vallarel.scanthat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.ViewGroup;

import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.vallarel.scanthat.map.ScanOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapTest extends AppTestSupport {

    private ActivityController<LocationActivity> mapScreen;

    private LocationActivity tapRow(int position) {
        MainActivity main = startMain();
        list(main).getChildAt(position).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The tap must start LocationActivity by explicit component, and that same intent builds
        // the map screen, so whatever the row put in it reaches the map.
        assertEquals(LocationActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the map is on screen, with one location
        // listener, before any press.
        mapScreen = Robolectric.buildActivity(LocationActivity.class, intent).setup();
        return mapScreen.get();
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
        // No location is set yet, so the press only toasts and the map stays on the pin, at zoom
        // 15.
        assertEquals("user location wasn't found", ShadowToast.getTextOfLatestToast());
        assertEquals(48856600, map.getMapCenter().getLatitudeE6());
        assertEquals(2352200, map.getMapCenter().getLongitudeE6());
        assertEquals(15, map.getZoomLevel());
        assertEquals(2, map.getOverlays().size());
        ScanOverlay pin = (ScanOverlay) map.getOverlays().get(0);
        assertEquals(48856600, pin.getItem(0).getPoint().getLatitudeE6());
        assertTrue(map.getOverlays().get(1) instanceof MyLocationOverlay);

        // 45.5 and -73.6 degrees become 45500000 and -73600000 in E6 units on the next press.
        setLocation(45.5, -73.6);
        pressMyLocation(activity);
        assertEquals(45500000, map.getMapCenter().getLatitudeE6());
        assertEquals(-73600000, map.getMapCenter().getLongitudeE6());

        // The user's place is followed only while the map is on screen.
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        mapScreen.pause().stop();
        assertEquals(0, shadowOf(manager).getLocationUpdateListeners().size());
        mapScreen.restart().resume();
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners().size());
    }

    @Test
    public void aRowWithoutAPlaceOpensTheMapWithNoOverlays() {
        saveScan("nowhere", "/b.png", "", "", 1L);
        setLocation(45.5, -73.6);
        LocationActivity activity = tapRow(0);
        MapView map = pressMyLocation(activity);
        // A row with empty coordinates gets neither the pin nor the location overlay, and the
        // toast still shows although a location was set before the map opened.
        assertEquals(0, map.getOverlays().size());
        assertEquals("user location wasn't found", ShadowToast.getTextOfLatestToast());
    }
}
