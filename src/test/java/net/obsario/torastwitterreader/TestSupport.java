package net.obsario.torastwitterreader;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.bumptech.glide.Glide;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import net.obsario.torastwitterreader.utils.TwitterUtils;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import twitter4j.auth.AccessToken;
import twitterstandin.TwitterStandIn;

/** Shared steps of the tests: a signed-in user, the Twitter stand-in, waiting for loaders, menus and dialogs. */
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
            // Glide's teardown is reached by reflection. A missing method fails the test as an
            // AssertionError.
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
        // 20 seconds in all, checked after every pass; each wait between passes is 20 ms.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idle first, so results that loader threads posted to the main thread are delivered
            // before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The condition is always tested once more before the deadline can fail the test.
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Starts the screen and turns it while its first load is still on its way, then lets the load finish; returns
     * the screen made anew. The load is held as on a slow network: each thread of the loaders' pool waits meanwhile.
     */
    static <T extends Activity> T rotateWhileLoading(ActivityController<T> screen) {
        CountDownLatch release = new CountDownLatch(1);
        try {
            // The support loaders run their work on this pool. Occupying every core thread with a
            // blocked task leaves the screen's load queued until release.
            Field field = Class.forName("android.support.v4.content.ModernAsyncTask").getDeclaredField("THREAD_POOL_EXECUTOR");
            field.setAccessible(true);
            ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(null);
            for (int i = 0; i < pool.getCorePoolSize(); i++) {
                pool.execute(() -> {
                    try {
                        release.await();
                    } catch (InterruptedException e) {
                        // The interrupt flag is set again so the pool thread still sees it.
                        Thread.currentThread().interrupt();
                    }
                });
            }
            // The screen is started and recreated while its load is still held.
            screen.setup().recreate();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        } finally {
            // Released in finally, so later tests never find the pool blocked even when reflection
            // fails.
            release.countDown();
        }
        // After recreate, the controller holds the new activity.
        return screen.get();
    }

    /** The progress dialog's fragment that the screen still holds, or null once the load has closed it. */
    static DialogFragment progress(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // Null when no fragment tagged "progress" remains.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("progress");
    }

    /** A finger's tap: touch down, then up. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Up 50 ms after down: a short press that counts as a click, not a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Long-presses a row as a user does and taps the context menu item with the given title. */
    static void pickContextItem(View row, String title) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(row.performLongClick());
        // Robolectric shows the context menu as the latest AlertDialog; its list rows are the menu
        // items.
        android.app.AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Titles must match exactly.
            if (title.equals(((MenuItem) items.getItem(i)).getTitle().toString())) {
                shadowOf(menu).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no context menu item " + title);
    }

    /** The dialog of the dialog fragment shown with the given tag. */
    static AlertDialog dialog(FragmentActivity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        // Throws if no fragment with the tag is shown, since the fragment is dereferenced
        // unchecked.
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }
}
