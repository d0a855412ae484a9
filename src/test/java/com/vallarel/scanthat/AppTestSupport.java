/*
 * Base class for the Robolectric tests: it clears the app's static state before each test, seeds
 * the database, picture files and GPS location, and starts the launcher activity laid out on a
 * fixed 480x800 screen. Its helpers act as a user would, clicking check boxes, finding the
 * contextual action bar's menu and picking share targets. Helpers that read rows rely on layout
 * having run first, because a ListView only has child views after measure and layout. waitFor
 * pumps the main looper while polling, so work that ends on other threads can post its results
 * back.
 */
package com.vallarel.scanthat;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.TextView;

import com.vallarel.scanthat.data.Scan;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.holoeverywhere.widget.ListView;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as Android does and reaches its screens the way a user would. */
public abstract class AppTestSupport {

    protected ActivityController<MainActivity> controller;

    @Before
    public void resetAppState() throws Exception {
        // The app keeps its database helper and Facebook session in statics, which outlive a test.
        for (String name : new String[] { "mDbHelper", "mFacebook" }) {
            // The fields are private statics, so reflection is needed; a renamed field makes
            // getDeclaredField throw and every test fail in setup.
            Field field = ScanThatApp.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    protected static long saveScan(String name, String imageUrl, String lat, String lon, long created) {
        // The id 0 is ignored by saveScan; the value returned is the new row's id, or -1 if the
        // insert failed.
        return ScanThatApp.getDatabaseHelper().getScanRepository()
                .saveScan(new Scan(0, name, imageUrl, lat, lon, created));
    }

    /** A picture file in the app's files, as the scanner keeps them. */
    protected static File picture(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // An empty 140x100 RGB image written as PNG gives a real, decodable file whose path can be
        // stored in a scan.
        ImageIO.write(new BufferedImage(140, 100, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** The device's last known place, as its GPS would report it. */
    protected static void setLocation(double lat, double lon) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled and the location simulated, so the shadow reports this place as
        // GPS's last known location.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        shadowOf(manager).simulateLocation(location);
    }

    /** The launcher activity from the manifest, started and laid out on a 480x800 screen. */
    protected MainActivity startMain() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.vallarel.scanthat");
        // The controller is kept in a field so tests can recreate the activity later.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        return layout(controller.get());
    }

    protected static <T extends android.app.Activity> T layout(T activity) {
        // Pending main-looper messages run first so views are measured in their current state.
        idle();
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background work ends on other threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        idle();
        // Polls up to 500 times, 20 ms apart, giving the condition about 10 seconds; the sleep
        // lets other threads run while idleFor advances the main looper's clock and runs the
        // messages that are due.
        for (int tries = 0; !condition.call(); tries++) {
            if (tries == 500) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    protected static ListView list(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.list);
    }

    protected static String rowText(MainActivity activity, int position, int id) {
        return ((TextView) list(activity).getChildAt(position).findViewById(id)).getText().toString();
    }

    /** Checks rows by their check boxes, as a user taps them. */
    protected static void check(MainActivity activity, int... positions) {
        for (int position : positions) {
            // Layout runs before each click because the previous click can change the screen, for
            // example by showing the action bar, and getChildAt needs current rows.
            layout(activity);
            list(activity).getChildAt(position).findViewById(R.id.selector).performClick();
        }
        // A final layout leaves the screen measured for whatever the test reads next.
        layout(activity);
    }

    /** The contextual action bar's menu, found in the window as it is shown. */
    protected static Menu actionModeMenu(MainActivity activity) {
        Menu menu = findActionMenu(activity.getWindow().getDecorView());
        if (menu == null) {
            throw new AssertionError("no contextual action bar");
        }
        return menu;
    }

    private static Menu findActionMenu(View view) {
        // The item detailsButton is what picks the contextual bar's menu out of any other visible
        // ActionMenuView in the window.
        if (view instanceof ActionMenuView && view.isShown()
                && ((ActionMenuView) view).getMenu().findItem(R.id.detailsButton) != null) {
            return ((ActionMenuView) view).getMenu();
        }
        // Depth-first search through the view tree; the first match wins, and null means no
        // contextual bar is shown.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Menu menu = findActionMenu(((ViewGroup) view).getChildAt(i));
                if (menu != null) {
                    return menu;
                }
            }
        }
        return null;
    }

    /** Share > the given service (1 Facebook, 2 Twitter, 3 Google+) from the contextual action bar. */
    protected static void share(MainActivity activity, int service) {
        Menu menu = actionModeMenu(activity);
        // The share item is opened first, as a user would; the service number is then performed on
        // its submenu, so 1, 2 and 3 must be that submenu's item ids.
        menu.performIdentifierAction(R.id.shareButton, 0);
        menu.findItem(R.id.shareButton).getSubMenu().performIdentifierAction(service, 0);
        // Idling runs whatever the chosen share action posted.
        idle();
    }
}
