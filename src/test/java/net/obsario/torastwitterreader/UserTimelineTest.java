/*
 * Robolectric tests that reach ShowTimelineActivity from a favourite-user row, the main menu's
 * direct ID dialog and a mention link, then check its paging, rotation handling, favourite
 * registration and profile menu. Each test starts signed in, builds an activity and takes the
 * Intent that the previous screen started from its shadow. It feeds that Intent into a new
 * Robolectric activity controller, because started activities are only recorded and not launched.
 * List contents arrive asynchronously, so the checks wait on row counts with
 * TestSupport.waitUntil. Database checks read through the app's greenDAO session after clearing
 * its cache.
 */
package net.obsario.torastwitterreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import greendao.DaoSession;
import greendao.FavoriteId;
import greendao.IdDirectory;

import net.obsario.torastwitterreader.fragment.FavoriteUserListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import twitter4j.Status;

/** A user's timeline (ShowTimelineActivity), reached from a favourite user, the direct ID dialog and a mention link. */
@RunWith(RobolectricTestRunner.class)
public class UserTimelineTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, and Robolectric gives each test a fresh application, so every test
     * signs in again.
     */
    @Before
    public void signIn() {
        TestSupport.signIn(app);
    }

    @Test
    public void favouriteUserRowOpensTimelineAndLeavingItRefreshesTheStoredUser() {
        // The row starts with a stale name, icon and date, so the checks after pause can tell the
        // app rewrote it.
        dao().getFavoriteIdDao().insert(new FavoriteId(null, "tora_cafe", "Old name", "http://old/icon.png",
                "2000/01/01 00:00:00", null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView users = usersTab(main);
        // Clicks row 0, the only favourite, since just this one was inserted.
        users.performItemClick(users.getChildAt(0), 0, 0);
        // The click only records the Intent on the shadow, so the timeline is built from it here.
        ActivityController<ShowTimelineActivity> timeline = Robolectric.buildActivity(ShowTimelineActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ListView tweets = timeline.get().findViewById(R.id.listView);
        TestSupport.waitUntil(() -> tweets.getCount() == 20);
        assertEquals("tora_cafe", timeline.get().getSupportActionBar().getTitle());
        // For a user who is already a favourite, the add button is expected to be hidden.
        assertEquals(View.GONE, timeline.get().findViewById(R.id.btn_addFavorite).getVisibility());

        // The stored user is expected to be refreshed by the time the activity pauses, so the
        // values are read only after this call.
        timeline.pause();
        FavoriteId stored = storedUser();
        assertEquals("Tora Cafe", stored.getName());
        assertTrue(stored.getImageurl(), stored.getImageurl().endsWith("/media/tora_cafe_bigger.png"));
        // The dates are compared as strings, which works for this zero-padded yyyy/MM/dd layout;
        // for example, "2024/05/01 ..." is greater than "2000/01/01 ..." at the third character.
        assertTrue(stored.getDate(), stored.getDate().compareTo("2000/01/01 00:00:00") > 0);
    }

    @Test
    public void directIdDialogOpensTimelineAndRefusesAnEmptyId() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two spaces count as empty, so no screen is started, enterId returns null and a toast
        // explains why.
        assertNull(enterId(main, "  "));
        assertEquals(app.getString(R.string.IdDirectInput_msg_edittext_is_empty), ShadowToast.getTextOfLatestToast());

        ShowTimelineActivity timeline = Robolectric.buildActivity(ShowTimelineActivity.class,
                enterId(main, "hana_photo")).setup().get();
        ListView tweets = timeline.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> tweets.getCount() == 5);
        // Every row must belong to the typed user, so no other account's tweets may be mixed in.
        for (int i = 0; i < tweets.getCount(); i++) {
            assertEquals("hana_photo", ((Status) tweets.getItemAtPosition(i)).getUser().getScreenName());
        }
    }

    @Test
    public void mentionLinkInATweetOpensThatUsersTimeline() {
        ShowTimelineActivity timeline = timeline("tora_cafe");
        ListView tweets = timeline.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> tweets.getCount() == 20);
        // The 20th tweet of tora_cafe is "@reply_guy Deal, ..."; the row links the mention.
        TextView text = tweets.getAdapter().getView(19, null, tweets).findViewById(R.id.text);
        URLSpan link = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class)[0];
        assertEquals("toras://timeline.reader.twitter/?userid=reply_guy", link.getURL());
        link.onClick(text);
        Intent intent = shadowOf(timeline).getNextStartedActivity();
        // URLSpan.onClick starts an implicit ACTION_VIEW Intent, so the package manager must
        // resolve it to ShowTimelineActivity through its intent filter.
        assertEquals(ShowTimelineActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        ShowTimelineActivity mentioned = Robolectric.buildActivity(ShowTimelineActivity.class, intent).setup().get();
        assertEquals("reply_guy", mentioned.getSupportActionBar().getTitle());
        ListView mentionedTweets = mentioned.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> mentionedTweets.getCount() == 7);
        assertEquals("reply_guy", ((Status) mentionedTweets.getItemAtPosition(0)).getUser().getScreenName());
    }

    @Test
    public void scrollingDownLoadsTheNextPage() {
        ShowTimelineActivity timeline = timeline("tora_cafe");
        ListView tweets = timeline.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> tweets.getCount() == 20);
        // Selecting row 19, the last of the first 20, reaches the list's end and should request
        // the next page.
        tweets.setSelection(19);
        // Twenty rows from page 1 plus the remaining 4 gives 24.
        TestSupport.waitUntil(() -> tweets.getCount() == 24);
        // Row 23, the last one, is expected to be the oldest of tora_cafe's tweets.
        assertEquals(100000000000000001L, ((Status) tweets.getItemAtPosition(23)).getId());
    }

    @Test
    public void turnedWhileTheFirstPageLoadsStillListsItAndClosesTheProgressDialog() {
        Intent intent = new Intent(app, ShowTimelineActivity.class).putExtra(app.getString(R.string.kw_userid), "tora_cafe");
        // The activity is recreated while its first page is still loading, and the new instance
        // must still receive the rows.
        ShowTimelineActivity turned = TestSupport.rotateWhileLoading(Robolectric.buildActivity(ShowTimelineActivity.class, intent));
        ListView tweets = turned.findViewById(R.id.listView);
        // Page 1 holds 20 of tora_cafe's 24 tweets.
        TestSupport.waitUntil(() -> tweets.getCount() == 20);
        // Null means no progress dialog is left open after the rotation.
        assertNull(TestSupport.progress(turned));
    }

    @Test
    public void addToFavouritesRegistersTheUserIntoTheChosenDirectory() {
        // Without a loaded tweet there is nothing to register.
        timeline("nobody_here").findViewById(R.id.btn_addFavorite).performClick();
        // The registration fails with a toast because no tweet was loaded for this user.
        assertEquals(app.getString(R.string.timeline_msg_register_failed), ShadowToast.getTextOfLatestToast());

        dao().getIdDirectoryDao().insert(new IdDirectory(null, "Photos", "2024/01/01 00:00:00"));
        ShowTimelineActivity timeline = timeline("hana_photo");
        ListView tweets = timeline.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> tweets.getCount() == 5);
        Button add = timeline.findViewById(R.id.btn_addFavorite);
        assertEquals(app.getString(R.string.timeline_btn_addFavorite), add.getText().toString());
        add.performClick();
        AlertDialog dialog = TestSupport.dialog(timeline, "registerfavoriteid");
        Spinner directories = dialog.findViewById(R.id.optionmenu_spinner);
        // The new directory is expected at position 1, after the spinner's first entry.
        assertEquals("Photos", directories.getItemAtPosition(1));
        directories.setSelection(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs queued main-looper work so the registration finishes before the database and the
        // button are checked.
        idle();

        FavoriteId stored = storedUser();
        assertEquals("hana_photo", stored.getScreenname());
        assertEquals("Hana", stored.getName());
        assertEquals("Photos", stored.getDirectory());
        assertEquals(app.getString(R.string.timeline_btn_registered), add.getText().toString());
        // After registration the button shows the registered text and is disabled, which blocks a
        // second registration.
        assertFalse(add.isEnabled());
    }

    @Test
    public void menuOpensTheUsersProfile() {
        ShowTimelineActivity timeline = timeline("tora_cafe");
        shadowOf(timeline).clickMenuItem(R.id.action_show_profile);
        Intent intent = shadowOf(timeline).getNextStartedActivity();
        assertEquals(ShowUserProfileActivity.class.getName(), intent.getComponent().getClassName());
        ShowUserProfileActivity profile = Robolectric.buildActivity(ShowUserProfileActivity.class, intent).setup().get();
        TextView name = profile.findViewById(R.id.userprofile_name);
        // Waits for the profile to load; contentEquals compares the CharSequence without turning
        // it into a String.
        TestSupport.waitUntil(() -> "Tora Cafe".contentEquals(name.getText()));
    }

    private DaoSession dao() {
        return ((MyApplication) app).getDaoSession();
    }

    /** The one favourite user as the database holds it (not the session's cached entity). */
    private FavoriteId storedUser() {
        // get(0) expects at least one row; with none, loadAll's empty list throws.
        dao().clear();
        return dao().getFavoriteIdDao().loadAll().get(0);
    }

    private ShowTimelineActivity timeline(String userId) {
        Intent intent = new Intent(app, ShowTimelineActivity.class).putExtra(app.getString(R.string.kw_userid), userId);
        // setup drives the activity to resumed and visible, so its first timeline load starts
        // here.
        return Robolectric.buildActivity(ShowTimelineActivity.class, intent).setup().get();
    }

    /** Types an ID into the main menu's direct ID dialog; returns the screen it opens, if any. */
    private Intent enterId(MainActivity main, String id) {
        shadowOf(main).clickMenuItem(R.id.action_showtimeline);
        // The dialog is looked up by the fragment tag that the menu item uses to show it.
        AlertDialog dialog = TestSupport.dialog(main, "showtimeline");
        ((EditText) dialog.findViewById(R.id.option_edittext)).setText(id);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's handling and any toast run before the started Intent is read.
        idle();
        // getNextStartedActivity removes the Intent it returns and gives null when nothing was
        // started, which the empty-ID check relies on.
        return shadowOf(main).getNextStartedActivity();
    }

    private static ListView usersTab(MainActivity main) {
        // Flushes pending fragment work so the tab fragments and their views exist before they are
        // searched.
        idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FavoriteUserListFragment) {
                return f.getView().findViewById(R.id.favIdList);
            }
        }
        throw new AssertionError("no users tab");
    }

    private static void idle() {
        // Runs every task queued on the main looper that is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
