/*
 * Robolectric tests of sharing checked scans to Twitter, against a TwitterServer built with a
 * consumer key. With no stored token, sharing makes the main screen start
 * TwitterAuthenticationActivity for result. That activity opens the authorize page in a browser
 * intent, and the test follows the page's redirect back into it as a new intent. The activity then
 * stores an access token and secret and returns OK. The main screen posts one status per checked
 * scan, which the server records in statuses, and later shares reuse the stored token.
 */
package com.vallarel.scanthat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.TwitterServer;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest extends AppTestSupport {

    private TwitterServer server;

    @Before
    public void startTwitter() throws Exception {
        // AsyncTasks run where they are started, so each step has ended when the call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Built with the app's own consumer key, so request tokens are granted; the last test
        // swaps in another key to have them refused.
        server = new TwitterServer(RuntimeEnvironment.getApplication().getString(R.string.twitter_consumer_key));
    }

    @After
    public void stopTwitter() {
        server.stop();
    }

    private ActivityController<TwitterAuthenticationActivity> startSignIn(MainActivity main) {
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        assertEquals(TwitterAuthenticationActivity.class.getName(), request.intent.getComponent().getClassName());
        // Takes the main screen's next plain started activity off its queue, so the assertNull
        // after the second share sees only later starts.
        shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(TwitterAuthenticationActivity.class, request.intent).setup();
    }

    /** The browser: the authorize page sends the user back to the app's callback. */
    private static void authorizeInTheBrowser(ActivityController<TwitterAuthenticationActivity> signIn,
            Intent browser) throws Exception {
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        // Redirects are not followed, so the 302 and its Location header, the app's callback
        // address, can be read here.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        // The activity is stopped, gets the callback as a new intent and then restarts, in the
        // order it would on coming back from a browser.
        signIn.pause().stop();
        signIn.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location"))));
        signIn.restart().resume();
    }

    @Test
    public void shareSignsInFirstThenPostsEachCheckedScanAndLaterPostsWithTheStoredToken() throws Exception {
        File first = picture("a.png");
        saveScan("first", first.getPath(), "", "", 2L);
        saveScan("second", picture("b.png").getPath(), "", "", 1L);
        MainActivity main = startMain();
        check(main, 0, 1);
        share(main, 2);
        ActivityController<TwitterAuthenticationActivity> signIn = startSignIn(main);
        authorizeInTheBrowser(signIn, shadowOf(signIn.get()).getNextStartedActivity());

        assertEquals(Activity.RESULT_OK, shadowOf(signIn.get()).getResultCode());
        // Preferences named 1 in mode 0, private; the token and secret issued by the server are 32
        // characters each.
        SharedPreferences prefs = main.getSharedPreferences("1", 0);
        assertEquals(32, prefs.getString(main.getString(R.string.prefkey_twitter_oauth_access_token), "").length());
        assertEquals(32, prefs.getString(main.getString(R.string.prefkey_twitter_oauth_access_token_secret), "").length());
        // The sign-in's OK result is handed to the main screen by hand, and it then posts both
        // checked scans.
        shadowOf(main).receiveResult(new Intent(main, TwitterAuthenticationActivity.class), Activity.RESULT_OK, null);
        waitFor(() -> server.statuses.size() == 2);
        assertEquals("ScanThat", server.statuses.get(0).text);
        assertArrayEquals(Files.readAllBytes(first.toPath()), server.statuses.get(0).media);

        // The second share posts two more statuses with the stored token and starts no activity,
        // so there is no new sign-in.
        share(main, 2);
        waitFor(() -> server.statuses.size() == 4);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aSignInRecreatedWhileInTheBrowserKeepsItsRequestToken() throws Exception {
        saveScan("first", picture("a.png").getPath(), "", "", 1L);
        MainActivity main = startMain();
        check(main, 0);
        share(main, 2);
        ActivityController<TwitterAuthenticationActivity> signIn = startSignIn(main);
        Intent browser = shadowOf(signIn.get()).getNextStartedActivity();
        // Recreated while the browser is open: the new instance opens no second browser, and the
        // old authorize address still completes sign-in, so the request token outlives the
        // recreate.
        signIn.recreate();
        assertNull(shadowOf(signIn.get()).getNextStartedActivity());
        authorizeInTheBrowser(signIn, browser);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn.get()).getResultCode());
    }

    @Test
    public void aRefusedRequestTokenLeavesTheSignInOpenWithNoResult() throws Exception {
        // With another consumer key the request token is refused, so the sign-in opens no browser,
        // stays open and keeps the default canceled result.
        server.stop();
        server = new TwitterServer("another-consumer");
        saveScan("first", picture("a.png").getPath(), "", "", 1L);
        MainActivity main = startMain();
        check(main, 0);
        share(main, 2);
        ActivityController<TwitterAuthenticationActivity> signIn = startSignIn(main);
        assertNull(shadowOf(signIn.get()).getNextStartedActivity());
        assertFalse(signIn.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(signIn.get()).getResultCode());
    }
}
