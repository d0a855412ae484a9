/*
 * Runs the app under Robolectric from a plain main method by handing a JUnit test class to
 * JUnitCore. The test finds the launcher activity through the package manager's launch intent,
 * drives it through its lifecycle and lays its window out on a fixed 480x800 screen. It then
 * prints the options menu items, the list rows, the empty view state and the ribbon items, and
 * finally draws the whole window into a PNG. main exits with 0 on success and 1 otherwise,
 * printing the first failure's stack trace.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.vallarel.scanthat.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in its host here, Robolectric. Android creates the application from
 * the manifest (ScanThatApp), then the manifest's launcher activity (MainActivity); the main
 * screen is printed and drawn to target/main-screen.png. Run with: mvn -q test-compile exec:exec
 */
public class Start {

    public static void main(String[] args) {
        // Going through JUnitCore lets RobolectricTestRunner set up the simulated Android
        // environment and application before start runs.
        Result result = JUnitCore.runClasses(MainScreen.class);
        if (!result.wasSuccessful()) {
            System.err.println(result.getFailures().get(0).getTrace());
        }
        // The exit code lets a build or script tell a passing run from a failing one.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode makes drawing into a Bitmap produce real pixels, which the PNG written
     * at the end depends on.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class MainScreen {

        @Test
        public void start() throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            System.out.println("Application: " + context.getClass().getName());
            // The launch intent names the manifest's launcher activity, so the class is loaded by
            // its name rather than fixed in code.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(
                    launch.getComponent().getClassName());
            // setup drives the activity through create, start, postCreate, resume and visible, as
            // a real launch would.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // Idling the main looper runs the messages posted during startup before anything is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            View decor = activity.getWindow().getDecorView();
            // Measuring and laying out the decor view gives every view a real size; the list only
            // has child rows to read once layout has run.
            decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 480, 800);
            System.out.println("Launcher activity: " + activity.getClass().getName());

            // The menu is built directly and passed through onCreatePanelMenu and onPreparePanel,
            // the same calls the window makes, so the activity's own visibility rules decide what
            // is hidden.
            Menu menu = new MenuBuilder(activity);
            activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
            activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                System.out.println("Action bar item: " + item.getTitle() + (item.isVisible() ? "" : " (hidden)"));
            }
            ListView list = (ListView) activity.findViewById(R.id.list);
            // getChildCount counts only the rows laid out on screen, not every scan in the
            // adapter.
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                System.out.println("Row: " + text(row, R.id.name) + " | " + text(row, R.id.date)
                        + " | " + text(row, R.id.lat) + " " + text(row, R.id.lon));
            }
            if (activity.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE) {
                System.out.println("Empty view: no scans");
            }
            System.out.println("Ribbon items: " + text(decor, R.id.facebook) + ", " + text(decor, R.id.googlePlus));

            // The bitmap matches the 480x800 layout so the drawing covers the whole window.
            Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(picture));
            File file = new File("target/main-screen.png");
            // The target directory must already exist, or FileOutputStream throws and the run
            // fails.
            FileOutputStream out = new FileOutputStream(file);
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Screen: " + file.getAbsolutePath());
        }

        /**
         * A view id not found under parent gives a NullPointerException here, which fails the run.
         */
        private static String text(View parent, int id) {
            return ((TextView) parent.findViewById(id)).getText().toString();
        }
    }
}
