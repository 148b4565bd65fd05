/*
 * Tests saved search words: saving from a search screen, the order of the saved-words tab in
 * MainActivity, opening a search from a row, and deleting one word or several from the context
 * menu. Words are seeded through the FavoriteWordDao with date strings in year/month/day form, and
 * the tab lists them newest date first. setUp signs in and keeps the Dao, so tests can also count
 * rows directly.
 */
package net.obsario.torastwitterreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import greendao.FavoriteWord;
import greendao.FavoriteWordDao;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SavedWordsTest {
    private Application app;
    private FavoriteWordDao words;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.signIn(app);
        words = ((MyApplication) app).getDaoSession().getFavoriteWordDao();
    }

    @Test
    public void addButtonSavesWordAndWordsTabListsNewestFirstAndOpensSearch() {
        // tea is dated a year before latte, so latte is listed above it.
        save("tea", "2020/01/01 10:00:00");
        save("latte", "2021/01/01 10:00:00");
        ShowSearchResultActivity search = Robolectric.buildActivity(ShowSearchResultActivity.class,
                new Intent(app, ShowSearchResultActivity.class).putExtra("searchword", "coffee")).setup().get();
        Button add = search.findViewById(R.id.btn_addFavorite);
        assertEquals("Save this word", add.getText().toString());
        add.performClick();
        assertEquals("Word saved", ShadowToast.getTextOfLatestToast());
        // Once saved, the button is disabled and relabelled, so the word cannot be saved twice
        // from that screen.
        assertFalse(add.isEnabled());
        assertEquals("Saved", add.getText().toString());
        // Exactly one row holds the word.
        assertEquals(1, words.queryBuilder().where(FavoriteWordDao.Properties.Word.eq("coffee")).count());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.favWordList);
        // coffee, just saved, comes first, then latte from 2021, then tea from 2020.
        assertEquals(List.of("coffee", "latte", "tea"), shownWords(list));

        // A tap on a row opens that word's search; the word is saved already, so the add button is gone.
        list.performItemClick(list.getChildAt(2), 2, 2);
        // The row tap starts the search screen with the row's word as searchword.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowSearchResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("tea", intent.getStringExtra("searchword"));
        ActivityController<ShowSearchResultActivity> tea = Robolectric.buildActivity(ShowSearchResultActivity.class, intent).setup();
        // The saved word hides the add button entirely, not just disabling it.
        assertEquals(View.GONE, tea.get().findViewById(R.id.btn_addFavorite).getVisibility());
        // Leaving a search that listed tweets dates its saved word anew, so it moves up the list.
        ListView tweets = tea.get().findViewById(R.id.listView);
        // The re-dating needs a search that listed tweets, so the test waits for at least one row
        // before leaving.
        TestSupport.waitUntil(() -> tweets.getCount() > 0);
        // Pausing the controller stands for leaving. A new MainActivity is then built, so its list
        // reads the updated dates.
        tea.pause();
        List<String> after = shownWords(Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.favWordList));
        // Only tea's place relative to latte is checked.
        assertTrue(after.indexOf("tea") < after.indexOf("latte"));
    }

    @Test
    public void contextMenuDeletesOneWordAndMultiDeleteDeletesCheckedOnes() {
        // latte has the newest date, so it is the first row, the one the context menu acts on
        // below.
        save("mocha", "2020/01/01 10:00:00");
        save("decaf", "2020/01/02 10:00:00");
        save("latte", "2020/01/03 10:00:00");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.favWordList);
        // The looper is idled so the list's rows exist before getChildAt is used.
        shadowOf(Looper.getMainLooper()).idle();

        // Cancel keeps the word; OK deletes it.
        TestSupport.pickContextItem(list.getChildAt(0), "Delete this word");
        dialogButton(main, "deleteword", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, words.count());
        TestSupport.pickContextItem(list.getChildAt(0), "Delete this word");
        // OK deletes latte, the row the menu was opened on.
        dialogButton(main, "deleteword", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Word deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("decaf", "mocha"), shownWords(list));

        TestSupport.pickContextItem(list.getChildAt(0), "Delete several words");
        // The check boxes of the multi-delete dialog carry their word as tag, so findViewWithTag
        // finds mocha's box.
        AlertDialog multi = TestSupport.dialog(main, "deletemultiword");
        ((CheckBox) multi.getWindow().getDecorView().findViewWithTag("mocha")).setChecked(true);
        dialogButton(main, "deletemultiword", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Words deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("decaf"), shownWords(list));
        // The Dao and the list agree: decaf is the only row left.
        assertEquals("decaf", words.loadAll().get(0).getWord());
        assertEquals(1, words.count());
    }

    /**
     * Inserts a saved word with the given date string straight through the Dao.
     */
    private void save(String word, String date) {
        FavoriteWord w = new FavoriteWord();
        w.setWord(word);
        w.setDate(date);
        words.insert(w);
    }

    /** The words the list's rows show, top to bottom. */
    private static List<String> shownWords(ListView list) {
        // The looper is idled first, so the list reflects the adapter's latest change before its
        // visible rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.searchword_word)).getText().toString());
        }
        return shown;
    }

    /**
     * Clicks the given button of the dialog with this tag, then idles the looper so the click's
     * work is done before the test checks.
     */
    private static void dialogButton(MainActivity activity, String tag, int which) {
        TestSupport.dialog(activity, tag).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
