package net.obsario.torastwitterreader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bumptech.glide.Glide;

import java.lang.reflect.Method;

import java.util.function.BooleanSupplier;

import net.obsario.torastwitterreader.utils.TwitterUtils;

import twitter4j.auth.AccessToken;
import twitterstandin.TwitterStandIn;

/** Shared steps of the tests: a signed-in user, the Twitter stand-in, and waiting for loaders. */
final class TestSupport {
    private TestSupport() {}

    /**
     * Starts the Twitter stand-in and stores an access token, as a finished sign-in does. Glide is
     * shared by every test of a run, and a load left running by an earlier test would hold up the
     * same load in a later one, so it starts afresh.
     */
    static void signIn(Context context) {
        TwitterStandIn.start();
        try {
            Method tearDown = Glide.class.getDeclaredMethod("tearDown");
            tearDown.setAccessible(true);
            tearDown.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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

    /** A finger's tap: touch down, then up. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
