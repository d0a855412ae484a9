/*
 * Shows a map centered at zoom 15 on a point passed in the "lat" and "lon" int extras, with a pin
 * at that point and an overlay that tracks the user's location. If either extra is missing, no
 * overlays are added and mUserOverlay stays null. For that reason onResume, onPause and
 * positionMapOnCurrentLocation check it before use.
 */
package com.vallarel.scanthat;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.vallarel.scanthat.map.ScanOverlay;

import java.util.List;

public class LocationActivity extends MapActivity {
	private MyLocationOverlay mUserOverlay;
	private MapView mMap;
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.location);
        
        GeoPoint scanPoint = createPoint();

        mMap = (MapView) findViewById(R.id.map);
        MapController mapControl = mMap.getController();

        // Null when either extra is missing; the map then keeps its default view.
        if(scanPoint!=null){
        Log.d("", "center set");
        mapControl.setCenter(scanPoint);
        mapControl.setZoom(15);
        
        OverlayItem overlayitem = new OverlayItem(scanPoint, "", "");   
         
        ScanOverlay scanOverlay = new ScanOverlay(getResources().getDrawable(R.drawable.green_pin));
        scanOverlay.addOverlay(overlayitem);
        List<Overlay> listOfOverlays = mMap.getOverlays();
        // Clearing first leaves only the pin and the user overlay; the user overlay is added last
        // so it is drawn above the pin.
        listOfOverlays.clear();
        listOfOverlays.add(scanOverlay);
        
        mUserOverlay = new MyLocationOverlay(this, mMap);
        mUserOverlay.enableMyLocation();

        listOfOverlays.add(mUserOverlay);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mUserOverlay != null) mUserOverlay.enableMyLocation();
    }

    @Override
    protected void onPause() {
        // Location updates stop while the map is hidden; onResume starts them again.
        if (mUserOverlay != null) mUserOverlay.disableMyLocation();
        super.onPause();
    }

    private GeoPoint createPoint() {
		// GeoPoint takes microdegrees, so 45.5 degrees arrives as 45500000; -1 marks an absent
		// extra.
		int lat = getIntent().getIntExtra("lat", -1);
        Log.d("LocationActivity addBarcodeToHistory", "lat " + lat);
        int lon = getIntent().getIntExtra("lon", -1);
        Log.d("LocationActivity addBarcodeToHistory", "lon "+ lon);
        
        GeoPoint point = null;
        if(lat != -1 && lon != -1) {
	       point = new GeoPoint(lat, lon);
        }
        
        return point;
	}

	public void positionMapOnCurrentLocation(View view) {
        // The overlay can exist before a location fix, so both checks are needed before animating;
        // otherwise a toast is shown.
        if (mUserOverlay != null && mUserOverlay.getMyLocation() != null) {
            mMap.getController().animateTo(mUserOverlay.getMyLocation());
        }
        else {
            Toast.makeText(this, R.string.user_location_wasnt_found, Toast.LENGTH_SHORT).show();
        }  
    }
}
