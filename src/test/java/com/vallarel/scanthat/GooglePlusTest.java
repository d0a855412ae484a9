/*
 * Tests Google+ sign-in and sharing by faking which packages are installed. With the services
 * package present, the ribbon item connects and disconnects, announcing each with a toast and
 * swapping its icon; without it, a Google alert with request code 11 appears, and finishing that
 * alert's activity with RESULT_OK after installing services completes sign-in. Sharing starts an
 * activity with request code 10 only when signed in and the Google+ app is installed, and
 * otherwise falls back to the alert.
 */
package com.vallarel.scanthat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.google.android.gms.plus.PlusShare;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GooglePlusTest extends AppTestSupport {

    private static void install(String packageName) {
        // A bare PackageInfo with only its name is enough for package lookups to find the package.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static int googlePlusIcon(MainActivity activity) {
        TextView item = (TextView) activity.findViewById(R.id.googlePlus);
        // Index 0 is the left compound drawable; its resource id shows whether the sign-in or
        // sign-out icon is current.
        return shadowOf(item.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    /** HoloEverywhere's toast shows its text in its own view. */
    private static String latestToast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private static void tapRibbonItem(MainActivity activity) {
        activity.findViewById(R.id.googlePlus).performClick();
        idle();
    }

    @Test
    public void theRibbonItemSignsInAndOut() {
        // Services are installed before start, so the tap connects instead of showing the alert.
        install("com.google.android.gms");
        MainActivity activity = startMain();
        tapRibbonItem(activity);
        assertEquals("connected", latestToast());
        assertEquals(R.drawable.google_plus_logout_icon, googlePlusIcon(activity));

        tapRibbonItem(activity);
        assertEquals("disconnected", latestToast());
        assertEquals(R.drawable.google_plus_icon, googlePlusIcon(activity));

        // A third tap connects again, so the item keeps toggling rather than working only once.
        tapRibbonItem(activity);
        assertEquals("connected", latestToast());
    }

    @Test
    public void aRecoverableErrorDuringSignInShowsTheGoogleAlertAndSignsInOnceMended() {
        // No services package is installed here, so the tap shows the alert tagged
        // ALERT_GOOGLE_PLUS instead of connecting.
        MainActivity activity = startMain();
        tapRibbonItem(activity);
        DialogFragment alert = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ALERT_GOOGLE_PLUS");
        assertEquals(11, alert.getArguments().getInt("requestCode"));
        assertEquals(true, alert.getDialog().isShowing());

        ((AlertDialog) alert.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button starts an activity for result with the alert's request code 11.
        idle();
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(11, store.requestCode);
        // Services are installed before RESULT_OK is delivered, so the retry that follows the
        // result connects.
        install("com.google.android.gms");
        shadowOf(activity).receiveResult(store.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals("connected", latestToast());
    }

    @Test
    public void shareStartsTheGooglePlusAppOrItsAlertOnlyWhenSignedIn() {
        install("com.google.android.gms");
        saveScan("first", "/files/a.png", "", "", 2L);
        saveScan("second", "/files/b.png", "", "", 1L);
        MainActivity activity = startMain();
        check(activity, 0, 1);
        share(activity, 3);
        // Not signed in yet, so sharing starts no activity even though services are installed.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        tapRibbonItem(activity);
        // The Google+ app must be present as well, since the share intent is sent to its package.
        install("com.google.android.apps.plus");
        share(activity, 3);
        ShadowActivity.IntentForResult shared = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10, shared.requestCode);
        assertEquals("com.google.android.apps.plus", shared.intent.getPackage());
        ArrayList<Uri> streams = shared.intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.parse("file:///files/a.png"), streams.get(0));
        assertEquals(Uri.parse("file:///files/b.png"), streams.get(1));
        assertEquals("VIEW_ITEM", shared.intent.getBundleExtra(PlusShare.EXTRA_CALL_TO_ACTION).getString("label"));

        // With the Google+ app removed again, the next share shows the alert with code 11 instead
        // of starting an activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.google.android.apps.plus");
        share(activity, 3);
        idle();
        DialogFragment alert = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ALERT_GOOGLE_PLUS");
        assertNotNull(alert);
        assertEquals(11, alert.getArguments().getInt("requestCode"));
    }
}
