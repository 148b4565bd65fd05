package net.obsario.torastwitterreader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import net.obsario.torastwitterreader.utils.TwitterUtils;

import twitter4j.auth.AccessToken;
import twitterstandin.TwitterStandIn;

/** Shared steps of the tests: a signed-in user, the Twitter stand-in, and waiting for loaders. */
final class TestSupport {
    private TestSupport() {}

    /** Starts the Twitter stand-in and stores an access token, as a finished sign-in does. */
    static void signIn(Context context) {
        TwitterStandIn.start();
        TwitterUtils.storeAccessToken(context, new AccessToken("1-test-token", "test-secret"));
    }

    /** Runs the main looper until the condition holds; loaders work on real threads. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
