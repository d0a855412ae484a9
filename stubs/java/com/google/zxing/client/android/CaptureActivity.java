package com.google.zxing.client.android;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.vallarel.scanthat.ScanThatApp;
import com.vallarel.scanthat.data.Scan;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Stand-in for ZXing's CaptureActivity: the camera (a device) is a picture file, the path in the
 * system property "scanthat.camera". ZXing decodes it; a barcode found is saved as a scan (the
 * decoded text, a copy of the picture in the app's files, the last known place, now) and the
 * activity ends with RESULT_OK. A picture with no barcode saves nothing: RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {

    public static final String CAMERA_PICTURE = "scanthat.camera";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picture path comes from a system property, where ZXing's activity opens the device
        // camera.
        File picture = new File(System.getProperty(CAMERA_PICTURE, ""));
        try {
            BufferedImage image = ImageIO.read(picture);
            if (image == null) {
                throw NotFoundException.getNotFoundInstance();
            }
            String text = new MultiFormatReader().decode(new BinaryBitmap(
                    new HybridBinarizer(new BufferedImageLuminanceSource(image)))).getText();
            long now = System.currentTimeMillis();
            File copy = new File(getFilesDir(), "scan_" + now + "_" + picture.getName());
            Files.copy(picture.toPath(), copy.toPath());
            Location place = lastKnownPlace();
            String lat = place == null ? "" : String.valueOf(Math.round(place.getLatitude() * 1E6));
            String lon = place == null ? "" : String.valueOf(Math.round(place.getLongitude() * 1E6));
            ScanThatApp.getDatabaseHelper().getScanRepository()
                    .saveScan(new Scan(0, text, copy.getAbsolutePath(), lat, lon, now));
            // No result Intent is set, unlike ZXing's CaptureActivity, which returns the decoded
            // text in its SCAN_RESULT extra; the scan is stored in the app's repository above
            // instead.
            setResult(RESULT_OK);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        } catch (NotFoundException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private Location lastKnownPlace() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                return location;
            }
        }
        return null;
    }
}
