/*
 * Tests the Facebook flow through the main screen: the ribbon item toggles sign-in and its icon,
 * the token and expiry are kept in the "ScanThat" preferences, the options menu offers log out
 * only while signed in, and sharing checked scans uploads one photo each.
 * AsyncFacebookRunner.UPLOADS records each upload's Bundle and is cleared before every test.
 * Sign-in and uploads finish off the main thread, hence the waitFor calls.
 */
package com.vallarel.scanthat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.vallarel.scanthat.dialog.LoadingDialog;

import org.holoeverywhere.app.AlertDialog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest extends AppTestSupport {

    @Before
    public void forgetUploads() {
        // UPLOADS is static, so entries from an earlier test in the same JVM would otherwise be
        // counted.
        AsyncFacebookRunner.UPLOADS.clear();
    }

    private static int facebookIcon(MainActivity activity) {
        TextView item = (TextView) activity.findViewById(R.id.facebook);
        // Index 0 is the left compound drawable; its resource id shows which icon the item
        // currently has.
        return shadowOf(item.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    private static void tapRibbonItem(final MainActivity activity, final boolean signedIn) throws Exception {
        activity.findViewById(R.id.facebook).performClick();
        // Waits for both the session state and the icon, since the two can update at different
        // times.
        waitFor(() -> ScanThatApp.getFacebook().isSessionValid() == signedIn
                && facebookIcon(activity) == (signedIn ? R.drawable.facebook_logout : R.drawable.facebook_login));
    }

    private static String latestDialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(org.holoeverywhere.R.id.message)).getText().toString();
    }

    @Test
    public void theRibbonItemSignsInKeepsTheTokenAndSignsOut() throws Exception {
        MainActivity activity = startMain();
        SharedPreferences prefs = activity.getSharedPreferences("ScanThat", 0);
        assertEquals(R.drawable.facebook_login, facebookIcon(activity));
        tapRibbonItem(activity, true);
        // The stored token and expiry must equal the session's own values after sign-in.
        assertEquals(ScanThatApp.getFacebook().getAccessToken(), prefs.getString("access_token", null));
        assertEquals(ScanThatApp.getFacebook().getAccessExpires(), prefs.getLong("access_expires", 0));
        // optionsMenu builds the menu anew, so the log out item's visibility follows the current
        // session.
        assertTrue(MainScreenTest.optionsMenu(activity).findItem(R.id.facebookLogoutButton).isVisible());

        tapRibbonItem(activity, false);
        assertNull(prefs.getString("access_token", null));
        assertFalse(MainScreenTest.optionsMenu(activity).findItem(R.id.facebookLogoutButton).isVisible());
    }

    @Test
    public void aStoredTokenIsRestoredAndTheMenuLogsOut() throws Exception {
        MainActivity activity = startMain();
        SharedPreferences prefs = activity.getSharedPreferences("ScanThat", 0);
        // The token is written after start but before the tap, so this checks that sign-in picks
        // up a token stored at that point.
        prefs.edit().putString("access_token", "stored").putLong("access_expires", 0L).commit();
        tapRibbonItem(activity, true);
        assertEquals("stored", ScanThatApp.getFacebook().getAccessToken());

        // clickMenuItem returns true only when the activity handles the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.facebookLogoutButton));
        assertFalse(ScanThatApp.getFacebook().isSessionValid());
        assertNull(prefs.getString("access_token", null));
    }

    @Test
    public void shareUploadsOnePhotoPerCheckedScanWithItsCaption() throws Exception {
        // The first scan has the later date 2 and so becomes row 0; the second has empty
        // coordinates.
        saveScan("first", picture("a.png").getPath(), "48856600", "2352200", 2L);
        saveScan("second", picture("b.png").getPath(), "", "", 1L);
        MainActivity activity = startMain();
        check(activity, 0, 1);
        share(activity, 1);
        // Done once both uploads are recorded and neither the loading dialog nor its fragment
        // remains.
        waitFor(() -> AsyncFacebookRunner.UPLOADS.size() == 2 && !(ShadowDialog.getLatestDialog() instanceof LoadingDialog)
                && activity.getSupportFragmentManager().findFragmentByTag("LoadingDialog") == null);

        assertEquals(activity.getSharedPreferences("ScanThat", 0).getString("access_token", null),
                ScanThatApp.getFacebook().getAccessToken());
        boolean loadingShown = false;
        // The loading dialog has already gone, so the history of shown dialogs is what proves it
        // appeared.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            loadingShown |= dialog instanceof LoadingDialog;
        }
        assertTrue(loadingShown);
        // The photo is sent as bytes, so a real picture file must give a non-empty array.
        assertTrue(AsyncFacebookRunner.UPLOADS.get(0).getByteArray("photo").length > 0);
        // Captions go into a set so the check doesn't depend on upload order.
        java.util.Set<String> captions = new java.util.HashSet<String>();
        for (android.os.Bundle upload : AsyncFacebookRunner.UPLOADS) {
            captions.add(upload.getString("caption"));
        }
        // The caption is "#ScanThat <name> Lat <lat> Lon <lon>" with the stored strings as they
        // are, so empty coordinates leave "Lat  Lon " with bare spaces.
        assertTrue(captions.contains("#ScanThat first Lat 48856600 Lon 2352200"));
        assertTrue(captions.contains("#ScanThat second Lat  Lon "));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The result dialog quotes the service's reply, which here begins with a JSON id field.
        assertTrue(latestDialogMessage().startsWith("Photo uploaded: {\"id\":\""));
    }

    @Test
    public void anUploadTheServiceRefusesShowsTheFailedDialog() throws Exception {
        // A picture path that doesn't exist makes the upload fail, so nothing reaches UPLOADS and
        // the failure message is shown instead.
        saveScan("lost", "/missing/picture.png", "", "", 1L);
        final MainActivity activity = startMain();
        check(activity, 0);
        share(activity, 1);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && activity.getSupportFragmentManager().findFragmentByTag("LoadingDialog") == null);
        assertEquals("Photo upload failed: No photo was uploaded", latestDialogMessage());
        assertEquals(0, AsyncFacebookRunner.UPLOADS.size());
    }
}
