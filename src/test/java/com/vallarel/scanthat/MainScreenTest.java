/*
 * Tests the main screen as a user sees it: the empty view and options menu with no scans, rows
 * newest first with formatted coordinates, the contextual action bar from check boxes and long
 * press, details and its map link, delete confirmation, the ribbon toggle surviving recreation,
 * the customize screen's link to preferences file "1", and the answer Bundle of
 * PromptDialogFragment. Scans are saved before startMain so the first list shown already holds
 * them.
 */
package com.vallarel.scanthat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.vallarel.scanthat.fragment.PromptDialogFragment;
import com.vallarel.scanthat.interfaces.OnDialogResponseListener;
import com.vallarel.scanthat.prefs.CustomizeActivity;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestSupport {

    /**
     * Builds a fresh menu through the same panel callbacks the window uses, so item visibility
     * reflects the activity's current state; FacebookTest reuses it.
     */
    static Menu optionsMenu(MainActivity activity) {
        Menu menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    @Test
    public void noScansShowsTheEmptyViewAndTheMenuWithoutFacebookLogOut() {
        MainActivity activity = startMain();
        // With no scans the empty view shows and the list has no rows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());
        assertEquals(0, list(activity).getCount());
        Menu menu = optionsMenu(activity);
        assertTrue(menu.findItem(R.id.scanButton).isVisible());
        assertTrue(menu.findItem(R.id.prefsButton).isVisible());
        // Log out is hidden because no Facebook session exists after the static reset.
        assertFalse(menu.findItem(R.id.facebookLogoutButton).isVisible());
    }

    @Test
    public void rowsShowStoredScansNewestFirst() throws Exception {
        // Dates 1000 and 2000 make "newer" row 0; the coordinates are integers that show in
        // degrees with two decimals, so 48856600 appears as "48.86" and 2352200 as "2.35".
        saveScan("older", picture("p.png").getPath(), "48856600", "2352200", 1000L);
        // A picture path that doesn't exist still gives a row; its empty latitude shows as an
        // empty string.
        saveScan("newer", "/nowhere.png", "", "", 2000L);
        final MainActivity activity = startMain();

        assertEquals(View.GONE, activity.findViewById(R.id.emptyView).getVisibility());
        assertEquals("newer", rowText(activity, 0, R.id.name));
        assertEquals("", rowText(activity, 0, R.id.lat));
        assertEquals("older", rowText(activity, 1, R.id.name));
        // The date text begins with "Created ", followed by the formatted date.
        assertTrue(rowText(activity, 1, R.id.date).startsWith("Created "));
        assertEquals("48.86", rowText(activity, 1, R.id.lat));
        assertEquals("2.35", rowText(activity, 1, R.id.lon));
        // The thumbnail appears only later, so the test waits for row 1's image to get a drawable.
        waitFor(() -> ((ImageView) list(activity).getChildAt(1).findViewById(R.id.image)).getDrawable() != null);
    }

    @Test
    public void checkBoxAndLongPressStartTheContextualActionBarAndTheCheckBoxToggles() {
        saveScan("a", "/a.png", "", "", 1L);
        saveScan("b", "/b.png", "", "", 2L);
        MainActivity activity = startMain();
        // One check box click checks row 0 and shows the contextual action bar with delete and
        // share.
        check(activity, 0);
        Menu menu = actionModeMenu(activity);
        assertNotNull(menu.findItem(R.id.deleteButton));
        assertNotNull(menu.findItem(R.id.shareButton));
        assertTrue(list(activity).isItemChecked(0));
        // A second click on the same box unchecks the row.
        check(activity, 0);
        assertFalse(list(activity).isItemChecked(0));

        // A long press on row 1 both checks it and starts the contextual action bar again.
        list(activity).performItemLongClick(list(activity).getChildAt(1), 1, list(activity).getItemIdAtPosition(1));
        layout(activity);
        assertTrue(list(activity).isItemChecked(1));
        assertNotNull(actionModeMenu(activity));
    }

    @Test
    public void detailsShowsTheFirstCheckedScanAndOpensItsPlace() {
        saveScan("first", "/a.png", "1000000", "-2000000", 2L);
        saveScan("second", "/b.png", "", "", 1L);
        MainActivity activity = startMain();
        // Rows are checked as 1 then 0 yet details shows "first", so details uses the lowest
        // checked position in list order, not click order.
        check(activity, 1, 0);
        actionModeMenu(activity).performIdentifierAction(R.id.detailsButton, 0);
        idle();
        // The details dialog's message is the scan's name.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("first", ((TextView) dialog.findViewById(org.holoeverywhere.R.id.message)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button opens LocationActivity with the stored coordinates as int extras,
        // passed unchanged: "1000000" becomes 1000000 and "-2000000" becomes -2000000.
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(1000000, map.getIntExtra("lat", 0));
        assertEquals(-2000000, map.getIntExtra("lon", 0));
    }

    @Test
    public void deleteAsksAndRemovesTheCheckedScansOnlyOnOk() {
        saveScan("keep", "/a.png", "", "", 1L);
        saveScan("drop", "/b.png", "", "", 2L);
        MainActivity activity = startMain();
        // Row 0 is "drop", since its date 2 is newer than "keep"'s date 1.
        check(activity, 0);

        actionModeMenu(activity).performIdentifierAction(R.id.deleteButton, 0);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After the negative button both scans are still stored.
        idle();
        assertEquals(2, ScanThatApp.getDatabaseHelper().getScanRepository().getScans().size());

        actionModeMenu(activity).performIdentifierAction(R.id.deleteButton, 0);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button only the checked scan is gone, and the list shows one row
        // again.
        layout(activity);
        assertEquals("keep", ScanThatApp.getDatabaseHelper().getScanRepository().getScans().get(0).getName());
        assertEquals(1, list(activity).getCount());
        // The remaining row is re-read from the refreshed list, not only from the database.
        assertEquals("keep", rowText(activity, 0, R.id.name));
    }

    @Test
    public void homeButtonTogglesTheRibbonAndARecreatedActivityKeepsItOpen() {
        MainActivity activity = startMain();
        // The ribbon starts closed, that is GONE.
        View ribbon = activity.findViewById(R.id.ribbonMenuAttach);
        assertEquals(View.GONE, ribbon.getVisibility());
        // The home button toggles the ribbon, here opening it.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertEquals(View.VISIBLE, ribbon.getVisibility());
        // recreate replaces the activity with a new instance; the ribbon is still open in it.
        controller.recreate();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.ribbonMenuAttach).getVisibility());
        // Home on the recreated activity closes the ribbon again.
        assertTrue(shadowOf(controller.get()).clickMenuItem(android.R.id.home));
        assertEquals(View.GONE, controller.get().findViewById(R.id.ribbonMenuAttach).getVisibility());
    }

    @Test
    public void customizeOpensThePreferencesOfTheStoredTwitterSignIn() {
        MainActivity activity = startMain();
        // The token is written to preferences file "1", which CustomizeActivity binds to, so its
        // preference reads the value back and writes changes there.
        activity.getSharedPreferences("1", 0).edit().putString("twitter_oauth_access_token", "stored-token").commit();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.prefsButton));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomizeActivity.class.getName(), intent.getComponent().getClassName());
        // The preferences screen is started from the very intent the menu item produced.
        @SuppressWarnings("deprecation")
        android.preference.EditTextPreference token = (android.preference.EditTextPreference)
                Robolectric.buildActivity(CustomizeActivity.class, intent).setup().get()
                        .findPreference("twitter_oauth_access_token");
        assertEquals("stored-token", token.getText());
        // setText persists straight to file "1", as the next assertion shows.
        token.setText("changed");
        assertEquals("changed", activity.getSharedPreferences("1", 0).getString("twitter_oauth_access_token", null));
    }

    /**
     * A minimal host activity that implements the listener and keeps the last answer it receives.
     */
    public static class PromptHost extends Activity implements OnDialogResponseListener {
        Bundle response;

        @Override
        public void onDialogResponse(DialogInterface dialog, String dialogId, Bundle response) {
            this.response = response;
        }
    }

    @Test
    public void promptHandsTheTrimmedTextOrCancelToItsHost() {
        PromptHost host = Robolectric.buildActivity(PromptHost.class).setup().get();
        // The title, hint and button labels are resource ids; the field shows the hint as given.
        PromptDialogFragment.newInstance(R.string.title_twitter_pin, R.string.hint_twitter_enter_pin,
                R.string.reply_ok, R.string.reply_cancel, null).show(host.getSupportFragmentManager(), "prompt");
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView field = (TextView) dialog.findViewById(R.id.prompt_field);
        assertEquals(host.getString(R.string.hint_twitter_enter_pin), field.getHint().toString());
        // Surrounding spaces are trimmed, so "  1234 " is reported as "1234".
        field.setText("  1234 ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("OK", host.response.getString("DialogAction"));
        assertEquals("1234", host.response.getString(PromptDialogFragment.RESPONSE_TEXT));

        PromptDialogFragment.newInstance(R.string.title_twitter_pin, R.string.hint_twitter_enter_pin,
                R.string.reply_ok, R.string.reply_cancel, null).show(host.getSupportFragmentManager(), "prompt2");
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("CANCEL", host.response.getString("DialogAction"));
        // Cancel reports "CANCEL" and carries no text.
        assertNull(host.response.getString(PromptDialogFragment.RESPONSE_TEXT));
    }
}
