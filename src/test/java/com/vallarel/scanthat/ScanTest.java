/*
 * Robolectric tests of scanning. The main screen's scan menu item starts the capture activity,
 * which reads the picture named by a system property and finishes at once. The test hands its
 * result back to the main screen, which saves a readable code as a row. scan() drives that round
 * trip for one picture and returns the laid-out main screen.
 */
package com.vallarel.scanthat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;
import com.vallarel.scanthat.data.Scan;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ScanTest extends AppTestSupport {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The scan item, the camera stand-in reading the picture, and its answer back to the main screen. */
    private MainActivity scan(File picture) {
        // Set before the capture activity is created, because that activity answers within create.
        System.setProperty(CaptureActivity.CAMERA_PICTURE, picture.getPath());
        MainActivity main = startMain();
        assertTrue(shadowOf(main).clickMenuItem(R.id.scanButton));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), request.intent.getComponent().getClassName());
        // Only create runs; the next assertion shows the capture has already finished there, so
        // its result code and data are set.
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, request.intent).create().get();
        assertTrue(capture.isFinishing());
        // The capture's result is passed to the main screen by hand, with the intent that started
        // it.
        shadowOf(main).receiveResult(request.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        return layout(main);
    }

    @Test
    public void aScannedQrCodeIsSavedWithItsPictureAndPlaceAndShown() throws Exception {
        File qr = folder.newFile("qr.png");
        MatrixToImageWriter.writeToPath(new QRCodeWriter().encode("http://example.com/item", BarcodeFormat.QR_CODE, 200, 200), "png", qr.toPath());
        setLocation(45.5017, -73.5673);
        final MainActivity main = scan(qr);

        assertEquals(1, list(main).getCount());
        assertEquals("http://example.com/item", rowText(main, 0, R.id.name));
        assertTrue(rowText(main, 0, R.id.date).startsWith("Created "));
        // The location 45.5017, -73.5673 shows rounded to two places, 45.50 and -73.57, but is
        // stored as 45501700 in E6 units.
        assertEquals("45.50", rowText(main, 0, R.id.lat));
        assertEquals("-73.57", rowText(main, 0, R.id.lon));
        assertEquals("45501700", ((Scan) list(main).getAdapterSource().getItem(0)).getLat());
        // The thumbnail arrives after the row is drawn, so the test polls until the row's image
        // has a drawable.
        waitFor(() -> ((ImageView) list(main).getChildAt(0).findViewById(R.id.image)).getDrawable() != null);
    }

    @Test
    public void aPictureWithNoBarcodeSavesNothing() throws Exception {
        File blank = folder.newFile("blank.png");
        // An all-black 200 by 200 picture holds no code, so no row is added and the empty view
        // shows.
        ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "png", blank);
        MainActivity main = scan(blank);
        assertEquals(0, list(main).getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptyView).getVisibility());
    }
}
