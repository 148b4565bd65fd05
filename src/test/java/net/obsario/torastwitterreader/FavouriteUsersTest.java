/*
 * Exercises favourite users and their directories through the UI under Robolectric, with rows
 * inserted into the greenDAO session before MainActivity starts. Tests open menus, context menus
 * and AlertDialogs found by tag through TestSupport, and confirm with the positive button. They
 * run the main looper idle so queued work finishes, then read back both the rows shown and the
 * database counts. usersTab looks the tab's list up afresh on every call, because refreshing the
 * main pages makes the fragment's view anew.
 */
package net.obsario.torastwitterreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import greendao.DaoSession;
import greendao.FavoriteId;
import greendao.FavoriteWord;
import greendao.IdDirectory;

import java.util.ArrayList;
import java.util.List;

import net.obsario.torastwitterreader.fragment.FavoriteUserListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Favourite users and their directories: the users tab, its dialogs, IdDirectoryActivity and "show all users". */
@RunWith(RobolectricTestRunner.class)
public class FavouriteUsersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by startMain; tests that use main must call startMain first, otherwise it is null.
     */
    private MainActivity main;

    @Before
    public void signIn() {
        TestSupport.signIn(app);
    }

    @Test
    public void createDirectoryFromMenuRefusesDuplicateName() {
        startMain();
        createDirectory("Cafes");
        // The expected toast joins the given name, " : " and the created message.
        assertEquals("Cafes : " + app.getString(R.string.CreateIdDirectoryDialog_created), ShadowToast.getTextOfLatestToast());
        // rows joins a row's name and second line, so a directory row reads as its name followed
        // by its directory label.
        assertEquals(List.of("Cafes Directory"), rows(usersTab()));
        // The row's archive icon is a bundled drawable, loaded through Glide.
        ImageView icon = usersTab().getChildAt(0).findViewById(R.id.icon);
        // The icon arrives asynchronously, so it is polled until a drawable is set.
        TestSupport.waitUntil(() -> icon.getDrawable() != null);

        // Surrounding spaces do not make a new name: the padded name is refused and the directory
        // count stays at 1.
        createDirectory(" Cafes ");
        assertEquals(app.getString(R.string.CreateIdDirectoryDialog_already_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(1, dao().getIdDirectoryDao().count());
    }

    @Test
    public void wordsTabContextMenuWorksAfterTheUsersTabWasMadeAnewFirst() {
        // Three words are inserted so that row index 2 exists for the long-press below.
        for (String word : new String[] {"tea", "latte", "mocha"}) {
            dao().getFavoriteWordDao().insert(new FavoriteWord(null, word, "2024/01/01 00:00:00"));
        }
        startMain();
        ViewPager pages = main.findViewById(R.id.viewPager);
        pages.setCurrentItem(1);
        // A new directory makes both tabs anew, the shown users tab first: it then gets a menu pick first too.
        createDirectory("Cafes");
        // Back to page 0, which holds the words list; idle lets the page change and the rebuilt
        // fragments settle before the list is read.
        pages.setCurrentItem(0);
        idle();
        ListView words = main.findViewById(R.id.favWordList);
        TestSupport.pickContextItem(words.getChildAt(2), "Delete this word");
        // The dialog tagged "deleteword" must open, which shows the menu pick reached the words
        // tab rather than the users tab.
        assertNotNull(TestSupport.dialog(main, "deleteword"));
    }

    @Test
    public void renameDirectoryFromItsContextMenuKeepsItsUsers() {
        addDirectory("Cafes", "2024/01/01 00:00:00");
        addUser("tora_cafe", "Cafes", "2024/01/01 00:00:00");
        startMain();
        // Position 0 is the directory row, because directory rows are listed before users.
        contextMenu(usersTab(), 0, R.string.main_contextmenu_dir_change_name);
        AlertDialog dialog = TestSupport.dialog(main, "changenameofdirectory");
        ((EditText) dialog.findViewById(R.id.option_edittext)).setText("Coffee");
        ok(dialog);
        assertEquals(List.of("Coffee Directory"), rows(usersTab()));
        // Clearing the session's identity scope makes loadAll build fresh entities from the table,
        // so a rename held only in memory would not pass.
        dao().clear();  // read the database, not the session's cached entities
        // The user's directory field carries the new name, so membership survives the rename.
        assertEquals("Coffee", dao().getFavoriteIdDao().loadAll().get(0).getDirectory());
    }

    @Test
    public void deleteDirectoryKeepingOrDroppingItsUsers() {
        addDirectory("Keep", "2024/01/02 00:00:00");
        addDirectory("Drop", "2024/01/01 00:00:00");
        addUser("tora_cafe", "Keep", "2024/01/03 00:00:00");
        addUser("hana_photo", "Drop", "2024/01/02 00:00:00");
        addUser("newsbot_fr", null, "2024/01/01 00:00:00");
        startMain();
        // Row 0 is Keep, the directory with the later date, so directories are listed newest
        // first; this menu item removes only the directory.
        contextMenu(usersTab(), 0, R.string.main_contextmenu_dir_delete);
        ok(TestSupport.dialog(main, "deletedirectory"));
        // The deleted directory's user is now listed outside any directory, above the older user
        // that was already there.
        assertEquals(List.of("Drop Directory", "tora_cafe @tora_cafe", "newsbot_fr @newsbot_fr"), rows(usersTab()));

        // Drop is now row 0, and this item also deletes its users, leaving two users and no
        // directories.
        contextMenu(usersTab(), 0, R.string.main_contextmenu_dir_all_delete);
        ok(TestSupport.dialog(main, "deletedirectorywithid"));
        assertEquals(List.of("tora_cafe @tora_cafe", "newsbot_fr @newsbot_fr"), rows(usersTab()));
        assertEquals(0, dao().getIdDirectoryDao().count());
        assertEquals(2, dao().getFavoriteIdDao().count());
    }

    @Test
    public void moveOneAndSeveralUsersIntoDirectoryShownByTappingIt() {
        addDirectory("Cafes", "2024/01/01 00:00:00");
        addUser("tora_cafe", null, "2024/01/03 00:00:00");
        addUser("hana_photo", null, "2024/01/02 00:00:00");
        addUser("newsbot_fr", null, "2024/01/01 00:00:00");
        startMain();
        // Row 1 is the newest user, just after the directory row at 0.
        contextMenu(usersTab(), 1, R.string.main_contextmenu_title_move_dir);
        AlertDialog dialog = TestSupport.dialog(main, "movedir");
        // choose matches spinner items with equals, so the spinner entries are plain directory
        // names.
        choose((Spinner) dialog.findViewById(R.id.optionmenu_spinner), "Cafes");
        ok(dialog);
        assertEquals(List.of("Cafes Directory", "hana_photo @hana_photo", "newsbot_fr @newsbot_fr"), rows(usersTab()));

        contextMenu(usersTab(), 1, R.string.main_contextmenu_title_multi_move_dir);
        dialog = TestSupport.dialog(main, "movedir");
        check(dialog, "hana_photo");
        // In the dialog for several users, the spinner is found by its dirListSpinner tag rather
        // than by id.
        choose((Spinner) dialog.getWindow().getDecorView().findViewWithTag("dirListSpinner"), "Cafes");
        ok(dialog);
        ListView users = usersTab();
        // The checked user is moved as well, so only the unchecked user stays outside the
        // directory.
        assertEquals(List.of("Cafes Directory", "newsbot_fr @newsbot_fr"), rows(users));

        // A click on the directory row opens IdDirectoryActivity for it, titled with the directory
        // name and listing both moved users, newest first.
        users.performItemClick(users.getChildAt(0), 0, 0);
        IdDirectoryActivity directory = Robolectric.buildActivity(IdDirectoryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Cafes", directory.getSupportActionBar().getTitle());
        assertEquals(List.of("tora_cafe @tora_cafe", "hana_photo @hana_photo"),
                rows((ListView) directory.findViewById(R.id.listView)));
    }

    @Test
    public void deleteOneAndSeveralUsersOfDirectory() {
        addDirectory("Cafes", "2024/01/01 00:00:00");
        addUser("tora_cafe", "Cafes", "2024/01/03 00:00:00");
        addUser("hana_photo", "Cafes", "2024/01/02 00:00:00");
        addUser("newsbot_fr", "Cafes", "2024/01/01 00:00:00");
        addUser("tabi_ja", null, "2024/01/04 00:00:00");
        // The users tab opens a directory with its name and "dir" as the user id.
        Intent intent = new Intent(app, IdDirectoryActivity.class)
                .putExtra(app.getString(R.string.kw_directory_name), "Cafes")
                .putExtra(app.getString(R.string.kw_userid), "dir");
        IdDirectoryActivity directory = Robolectric.buildActivity(IdDirectoryActivity.class, intent).setup().get();
        ListView list = directory.findViewById(R.id.listView);
        // Row 0 is the newest of the directory's three users; deleting it leaves two.
        contextMenu(list, 0, R.string.main_contextmenu_item_delete_id);
        ok(TestSupport.dialog(directory, "deleteid"));
        assertEquals(List.of("hana_photo @hana_photo", "newsbot_fr @newsbot_fr"), rows(list));

        contextMenu(list, 0, R.string.main_contextmenu_item_delete_multi_id);
        AlertDialog dialog = TestSupport.dialog(directory, "deletemultiid");
        // The dialog for several users offers only this directory's members, so the user outside
        // it has no checkbox tagged with its name.
        assertNull(dialog.getWindow().getDecorView().findViewWithTag("tabi_ja"));
        check(dialog, "newsbot_fr");
        ok(dialog);
        assertEquals(List.of("hana_photo @hana_photo"), rows(list));
        // Two of the four users remain in the table: one in the directory and one outside any
        // directory.
        assertEquals(2, dao().getFavoriteIdDao().count());
    }

    @Test
    public void showAllUsersListsUsersInAndOutsideDirectories() {
        addDirectory("Cafes", "2024/01/01 00:00:00");
        addUser("tora_cafe", "Cafes", "2024/01/02 00:00:00");
        addUser("hana_photo", null, "2024/01/01 00:00:00");
        startMain();
        shadowOf(main).clickMenuItem(R.id.action_showallusers);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowAllFavoriteIdsActivity.class.getName(), intent.getComponent().getClassName());
        ShowAllFavoriteIdsActivity all = Robolectric.buildActivity(ShowAllFavoriteIdsActivity.class, intent).setup().get();
        // Both users are listed, whether or not they belong to a directory, in date order with the
        // newer user first.
        assertEquals(List.of("tora_cafe @tora_cafe", "hana_photo @hana_photo"),
                rows((ListView) all.findViewById(R.id.listView)));
    }

    private DaoSession dao() {
        return ((MyApplication) app).getDaoSession();
    }

    private void addDirectory(String name, String date) {
        dao().getIdDirectoryDao().insert(new IdDirectory(null, name, date));
    }

    private void addUser(String screenName, String directory, String date) {
        // The screen name also serves as the display name, so each user row reads as the name and
        // then the name after an @.
        dao().getFavoriteIdDao().insert(new FavoriteId(null, screenName, screenName, "", date, directory));
    }

    private void startMain() {
        // setup runs the activity through create, start and resume and makes it visible, so the
        // tab fragments exist once this returns.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void createDirectory(String name) {
        shadowOf(main).clickMenuItem(R.id.action_createfolder);
        AlertDialog dialog = TestSupport.dialog(main, "createfolder");
        ((EditText) dialog.findViewById(R.id.option_edittext)).setText(name);
        ok(dialog);
    }

    /** The users tab's list; the tab's view is made anew when the main screen's pages are refreshed. */
    private ListView usersTab() {
        // Idle first so pending fragment work finishes and the current view is found.
        idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Fragments with no view are skipped, since they have no list to offer.
            if (f instanceof FavoriteUserListFragment && f.getView() != null) {
                return f.getView().findViewById(R.id.favIdList);
            }
        }
        throw new AssertionError("no users tab");
    }

    /** Each row as it shows: its name and its second line ("@screenname" or the directory label). */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Calling getView with a null convertView builds every row, including rows scrolled
            // out of view, so the result covers the whole adapter and not just the visible
            // children.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.twitterid_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.twitterid_screen_name)).getText());
        }
        return rows;
    }

    /** Long-presses a row and picks the context menu item with the given title. */
    private void contextMenu(ListView list, int position, int title) {
        idle();
        // Child indexes count only visible rows, so the adapter position is shifted back by the
        // first visible position.
        TestSupport.pickContextItem(list.getChildAt(position - list.getFirstVisiblePosition()), app.getString(title));
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idle after the click so work posted by the dialog's handler runs before anything is
        // asserted.
        idle();
    }

    private static void choose(Spinner spinner, String directory) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (directory.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                return;
            }
        }
        // Fails with the missing directory's name instead of leaving the spinner on its old
        // selection.
        fail("no directory " + directory);
    }

    private static void check(AlertDialog dialog, String screenName) {
        ((CheckBox) dialog.getWindow().getDecorView().findViewWithTag(screenName)).setChecked(true);
    }

    private static void idle() {
        // Runs every task queued on the main looper, since in Robolectric's paused looper mode
        // posted work runs only when the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
