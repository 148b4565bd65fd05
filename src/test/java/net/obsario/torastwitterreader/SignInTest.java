/*
 * Drives sign-in through the real screens and TwitterStandIn's local server. openSignIn starts the
 * server and launches the app with no token, so MainActivity finishes and hands over to
 * TwitterOAuthActivity. authorise then plays the browser: it clicks the sign-in button, fetches
 * the authorisation URL the app sends out and returns the callback from the redirect. The tests
 * pass that callback back in with newIntent, as a browser reopening the app would, and wait for
 * the result because it arrives only after work off the main thread. The last test goes the other
 * way, deleting a stored token from the main menu.
 */
package net.obsario.torastwitterreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import net.obsario.torastwitterreader.utils.TwitterUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import twitterstandin.TwitterStandIn;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Launches the app without a token and follows MainActivity to the sign-in screen. */
    static ActivityController<TwitterOAuthActivity> openSignIn(Application app) {
        // Started before any activity is built, since the screens below talk to this server from
        // their first lifecycle calls.
        TwitterStandIn.start();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // With no stored token, MainActivity finishes at once instead of showing its lists.
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TwitterOAuthActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(TwitterOAuthActivity.class, next).setup();
    }

    /**
     * Clicks the sign-in button and does the browser's part: opens the authorisation URL the app
     * sends out, without following the redirect, and returns the callback URL it points back to.
     */
    static String authorise(Activity signIn) throws IOException {
        signIn.findViewById(R.id.btn_oauth).performClick();
        Intent view = nextStarted(signIn);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        HttpURLConnection c = (HttpURLConnection) new URL(view.getDataString()).openConnection();
        // The 302's Location is the callback URL that the browser would hand back to the app, so
        // the test reads it rather than following it.
        c.setInstanceFollowRedirects(false);
        try {
            assertEquals(302, c.getResponseCode());
            return c.getHeaderField("Location");
        } finally {
            // Released in finally so the connection is closed even when the status assertion
            // fails.
            c.disconnect();
        }
    }

    static Intent nextStarted(Activity activity) {
        // A one-slot array lets the lambda keep the intent, since getNextStartedActivity hands
        // each started intent out only once.
        Intent[] next = new Intent[1];
        // Polled, because the next screen may be started only after a background request has
        // finished.
        TestSupport.waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void signingInThroughTheBrowserStoresATokenAndOpensMain() throws IOException {
        ActivityController<TwitterOAuthActivity> signIn = openSignIn(app);
        // authorise must run on this same activity first: its click is what sent out the
        // authorisation URL this callback answers.
        signIn.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(authorise(signIn.get()))));
        Intent next = nextStarted(signIn.get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(TwitterUtils.hasAccessToken(app));
        assertTrue(signIn.get().isFinishing());
    }

    @Test
    public void aRefusedVerifierShowsFailureAndStoresNoToken() throws IOException {
        ActivityController<TwitterOAuthActivity> signIn = openSignIn(app);
        // Only the verifier's value is swapped; [^&]* stops at the next parameter, so the rest of
        // the callback is unchanged.
        String callback = authorise(signIn.get()).replaceAll("oauth_verifier=[^&]*", "oauth_verifier=notissued");
        signIn.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
        String failed = app.getString(R.string.oauth_msg_failed);
        // The toast comes only after the failed token exchange returns, so the test polls for it.
        TestSupport.waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(TwitterUtils.hasAccessToken(app));
        assertFalse(signIn.get().isFinishing());
        // Nothing was started, so the user stays on the sign-in screen to try again.
        assertNull(shadowOf(signIn.get()).getNextStartedActivity());
    }

    @Test
    public void deletingTheAccountClearsTheTokenAndReturnsToSignIn() {
        TestSupport.signIn(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        main.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_delete_accountinfo));
        // The positive button of the confirmation dialog fragment tagged deleteaccountinfo does
        // the deletion.
        TestSupport.dialog(main, "deleteaccountinfo").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted before the token and the next screen are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(TwitterUtils.hasAccessToken(app));
        assertEquals(TwitterOAuthActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
