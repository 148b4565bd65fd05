/*
 * Seeds the session database with a two-user directory, an empty directory and one user outside
 * any directory. It then checks ShowMultiUsersTimelineActivity as opened by IdDirectoryActivity's
 * button. The main test confirms the list holds the 12 tweets of exactly the directory's users,
 * and that scrolling to the end reports the search as finished. It also checks that a rotation
 * afterwards neither reloads nor leaves a progress dialog. Another test rotates while the first
 * page loads, and the last shows that an empty directory only toasts and starts nothing.
 */
package net.obsario.torastwitterreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import greendao.DaoSession;
import greendao.FavoriteId;
import greendao.IdDirectory;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import twitter4j.Status;

/** The tweets of a directory's users (ShowMultiUsersTimelineActivity), opened from IdDirectoryActivity. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryTimelineTest {
    /**
     * Robolectric gives each test a fresh application; casting it to MyApplication reaches the
     * greenDAO session.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        TestSupport.signIn(app);
        // Rows go into the database before any activity starts, so the screens find them when they
        // are created.
        DaoSession dao = ((MyApplication) app).getDaoSession();
        dao.getIdDirectoryDao().insert(new IdDirectory(null, "Friends", "2024/01/02 00:00:00"));
        dao.getIdDirectoryDao().insert(new IdDirectory(null, "Empty", "2024/01/01 00:00:00"));
        dao.getFavoriteIdDao().insert(new FavoriteId(null, "hana_photo", "Hana", "", "2024/01/01 00:00:00", "Friends"));
        dao.getFavoriteIdDao().insert(new FavoriteId(null, "reply_guy", "Reply Guy", "", "2024/01/01 00:00:00", "Friends"));
        // This user has a null directory and belongs to no directory, so their tweets must not
        // appear in the Friends timeline.
        dao.getFavoriteIdDao().insert(new FavoriteId(null, "tora_cafe", "Tora Cafe", "", "2024/01/01 00:00:00", null));
    }

    @Test
    public void showsTweetsOfExactlyTheDirectorysUsers() {
        IdDirectoryActivity directory = directory("Friends");
        directory.findViewById(R.id.btn_show_multi_tweets).performClick();
        // The intent started by the button is used to build the timeline screen, so its directory
        // extras reach it.
        ActivityController<ShowMultiUsersTimelineActivity> screen = Robolectric.buildActivity(ShowMultiUsersTimelineActivity.class,
                shadowOf(directory).getNextStartedActivity()).setup();
        ShowMultiUsersTimelineActivity multi = screen.get();
        assertEquals("Friends", multi.getSupportActionBar().getTitle());
        ListView tweets = multi.findViewById(R.id.listView);
        // hana_photo has 5 tweets and reply_guy 7 (one a retweet of tora_cafe).
        TestSupport.waitUntil(() -> tweets.getCount() == 12);
        Set<String> authors = new HashSet<>();
        for (int i = 0; i < tweets.getCount(); i++) {
            authors.add(((Status) tweets.getItemAtPosition(i)).getUser().getScreenName());
        }
        // The set ignores order and repeats. A retweet counts under its retweeter, so the user
        // outside the directory must never appear as an author.
        assertEquals(Set.of("hana_photo", "reply_guy"), authors);

        // The rows fit one page, so scrolling to the last finds the end; turned after that, the screen loads nothing more.
        tweets.setSelection(11);
        // Calling equals on the resource text tolerates a null latest toast while the wait polls.
        TestSupport.waitUntil(() -> app.getString(R.string.search_msg_searchfinished).equals(ShadowToast.getTextOfLatestToast()));
        // recreate runs the full destroy and create cycle that a rotation causes.
        ShowMultiUsersTimelineActivity turned = screen.recreate().get();
        assertNull(TestSupport.progress(turned));
        // Still 12 rows: the turned screen keeps the loaded list and loads no further page.
        assertEquals(12, ((ListView) turned.findViewById(R.id.listView)).getCount());
    }

    @Test
    public void turnedWhileTheFirstPageLoadsStillListsItAndClosesTheProgressDialog() {
        IdDirectoryActivity directory = directory("Friends");
        directory.findViewById(R.id.btn_show_multi_tweets).performClick();
        // rotateWhileLoading returns the activity after the rotation, and the 12-row wait then
        // shows the first page still reached the new instance.
        ShowMultiUsersTimelineActivity turned = TestSupport.rotateWhileLoading(
                Robolectric.buildActivity(ShowMultiUsersTimelineActivity.class, shadowOf(directory).getNextStartedActivity()));
        ListView tweets = turned.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> tweets.getCount() == 12);
        assertNull(TestSupport.progress(turned));
    }

    @Test
    public void emptyDirectoryGivesToast() {
        IdDirectoryActivity directory = directory("Empty");
        directory.findViewById(R.id.btn_show_multi_tweets).performClick();
        // The toast is read right after the click with no wait, and no activity intent may have
        // been queued.
        assertEquals(app.getString(R.string.iddirectory_msg_no_users), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(directory).getNextStartedActivity());
    }

    /** Opens a directory as the users tab does, with its name and "dir" as the user id. */
    private IdDirectoryActivity directory(String name) {
        Intent intent = new Intent(app, IdDirectoryActivity.class)
                .putExtra(app.getString(R.string.kw_directory_name), name)
                .putExtra(app.getString(R.string.kw_userid), "dir");
        return Robolectric.buildActivity(IdDirectoryActivity.class, intent).setup().get();
    }
}
