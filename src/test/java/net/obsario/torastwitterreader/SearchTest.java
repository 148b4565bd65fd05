package net.obsario.torastwitterreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import twitter4j.Status;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SearchTest {

    @Test
    public void searchBoxListsMatchesPagesOnScrollAndRefreshesOnSwipe() {
        TestSupport.signIn(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main thread's pending work so the screen is fully started before the query is
        // typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((SearchView) main.findViewById(R.id.searchView)).setQuery("coffee", true);
        // Submitting the query hands the word on to the result screen. Robolectric only records
        // that start, so the test builds that screen from the same intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowSearchResultActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<ShowSearchResultActivity> screen = Robolectric.buildActivity(ShowSearchResultActivity.class, intent).setup();
        ShowSearchResultActivity search = screen.get();
        ListView list = search.findViewById(R.id.listView);
        // The first page holds 20 rows.
        TestSupport.waitUntil(() -> list.getCount() == 20);
        // The title is the search word in double quotes.
        assertEquals("\"coffee\"", search.getSupportActionBar().getTitle());

        // Scrolling near the end loads the second (last) page: 36 matches in all, none a retweet.
        scrollToEnd(list);
        // 36 rows in all: 20 from page 1 plus 16 from page 2.
        TestSupport.waitUntil(() -> list.getCount() == 36);
        for (int i = 0; i < 36; i++) {
            Status status = (Status) list.getItemAtPosition(i);
            assertFalse(status.isRetweet());
            assertTrue(status.getText().toLowerCase().contains("coffee"));
        }
        // The next scroll finds no further page: the search ends with a toast.
        ShadowToast.reset();
        scrollToEnd(list);
        // The toasts were cleared just before, so only one from this scroll ends the wait.
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(search.getString(R.string.search_msg_searchfinished), ShadowToast.getTextOfLatestToast());
        assertEquals(36, list.getCount());
        // Turned at the end, the screen stays there: scrolling loads nothing more.
        ShowSearchResultActivity turned = screen.recreate().get();
        // After recreate the old activity's views are gone, so the list is looked up anew.
        ListView rows = turned.findViewById(R.id.listView);
        scrollToEnd(rows);
        // No progress dialog means the scroll started no load.
        assertNull(TestSupport.progress(turned));
        assertEquals(36, rows.getCount());

        // A swipe down at the top reloads from page 1.
        rows.setSelection(0);
        // The selection takes effect on the next layout. The swipe must start with the list at its
        // top, or the list scrolls instead of the layout pulling.
        shadowOf(Looper.getMainLooper()).idle();
        swipeDown(turned.findViewById(R.id.swipe_refresh));
        TestSupport.waitUntil(() -> rows.getCount() == 20);
        // The list holds page 1 again, starting from its first row.
        assertEquals(100000000000000045L, ((Status) rows.getItemAtPosition(0)).getId());
        // The refresh also lifts the end: scrolling loads page 2 again.
        scrollToEnd(rows);
        // Page 2 loads again, back to 36 rows.
        TestSupport.waitUntil(() -> rows.getCount() == 36);
    }

    @Test
    public void turnedWhileTheFirstPageLoadsStillListsItAndClosesTheProgressDialog() {
        TestSupport.signIn(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowSearchResultActivity.class).putExtra("searchword", "coffee");
        ShowSearchResultActivity turned = TestSupport.rotateWhileLoading(Robolectric.buildActivity(ShowSearchResultActivity.class, intent));
        ListView list = turned.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> list.getCount() == 20);
        assertNull(TestSupport.progress(turned));
    }

    /** Selects the last row as a fling to the end does; the list's next layout then calls its OnScrollListener. */
    private static void scrollToEnd(ListView list) {
        // The last row is count - 1; with 36 rows that is row 35.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drags down over the list and lets go, as a user's pull-to-refresh does. */
    private static void swipeDown(SwipeRefreshLayout swipe) {
        // Event times follow the finger: each move is stamped t + y ms, and the release at t + 700
        // comes after the last move at t + 600.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // 13 moves of 40 px from y = 120 to 600: a drag of 500 px from the press at y = 100.
        for (int y = 120; y <= 600; y += 40) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        // Released past the threshold, the spinner animates into place; the end of that animation calls the
        // OnRefreshListener. A draw pass ends a view's animation with View.onAnimationEnd; Robolectric draws
        // nothing, so that call is made here on the spinner (the layout's child that is not the list).
        View spinner = swipe.getChildAt(0) instanceof ListView ? swipe.getChildAt(1) : swipe.getChildAt(0);
        try {
            // onAnimationEnd is protected, so it is reached by reflection. A lookup failure fails
            // the test.
            Method onAnimationEnd = View.class.getDeclaredMethod("onAnimationEnd");
            onAnimationEnd.setAccessible(true);
            onAnimationEnd.invoke(spinner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
