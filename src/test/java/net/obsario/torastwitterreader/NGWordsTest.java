/*
 * Covers NG word lists, which the Dao keeps per setting slot. The tests add and delete words
 * through NGWordSettingActivity, check that deleting ticked rows still works after the list
 * recycles its rows, and check which words a search leaves out. setUp signs in and keeps the Dao,
 * so tests can seed rows with store and count them directly. The common button edits slot 0, and
 * the searches show that the default slot 1 applies both its own words and slot 0's, while slot 0
 * applies none.
 */
package net.obsario.torastwitterreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import greendao.NGWord;
import greendao.NGWordDao;

import java.util.ArrayList;
import java.util.List;

import net.obsario.torastwitterreader.utils.MyPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import twitter4j.Status;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class NGWordsTest {
    private Application app;
    /**
     * Dao taken from the app's DaoSession; the screens under test read the same tables, so rows
     * inserted here show up in them.
     */
    private NGWordDao ngWords;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.signIn(app);
        ngWords = ((MyApplication) app).getDaoSession().getNGWordDao();
    }

    @Test
    public void addsSeveralWordsRefusesDuplicateAndEmptyAndDeletesCheckedPerSlot() {
        SearchSettingActivity settings = Robolectric.buildActivity(SearchSettingActivity.class).setup().get();
        // The common button opens the editor for slot 0, as the per-slot counts at the end
        // confirm.
        settings.findViewById(R.id.btn_setcommonngword).performClick();
        NGWordSettingActivity common = Robolectric.buildActivity(NGWordSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("NG words for every search", text(common, R.id.ngword_label_describe));

        // Input is split on spaces and stripped of double quotes, and the field is cleared after a
        // successful add: ' decaf  "latte" ' gives decaf and latte.
        add(common, " decaf  \"latte\" ");
        assertEquals("", text(common, R.id.edit_ngword));
        assertEquals(List.of("decaf", "latte"), shownWords(common));
        // "latte" is refused with a toast naming it, but "tea" from the same input is still added,
        // as the list check below shows.
        add(common, "latte tea");
        assertEquals("latte:already registered", ShadowToast.getTextOfLatestToast());
        // Input of spaces alone adds nothing and asks for a word.
        add(common, "  ");
        assertEquals("Enter a word", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("decaf", "latte", "tea"), shownWords(common));

        ListView list = common.findViewById(R.id.ngword_list);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.checkBox)).setChecked(true);
        ((CheckBox) list.getChildAt(2).findViewById(R.id.checkBox)).setChecked(true);
        // Rows 0 and 2 (decaf and tea) are ticked, so only latte is left.
        common.findViewById(R.id.btn_deletengword).performClick();
        assertEquals(List.of("latte"), shownWords(common));

        // The numbered slot (1, the default) keeps its own list: a word of slot 0 is no duplicate there.
        settings.findViewById(R.id.btn_setngword).performClick();
        NGWordSettingActivity slot = Robolectric.buildActivity(NGWordSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("setting1:NG words for this setting only", text(slot, R.id.ngword_label_describe));
        add(slot, "latte");
        assertEquals(List.of("latte"), shownWords(slot));
        // Each slot now holds one row, latte in slot 0 and latte in slot 1.
        assertEquals(1, ngWords.queryBuilder().where(NGWordDao.Properties.SettingID.eq(0)).count());
        assertEquals(1, ngWords.queryBuilder().where(NGWordDao.Properties.SettingID.eq(1)).count());
    }

    @Test
    public void deletesEveryCheckedWordAlsoWhenItsRowScrolledAway() {
        // Thirty words are more than the 640 dp list can show at once, so scrolling has to reuse
        // rows.
        for (int i = 1; i <= 30; i++) {
            store("word" + i, 0);
        }
        NGWordSettingActivity common = Robolectric.buildActivity(NGWordSettingActivity.class,
                new Intent(app, NGWordSettingActivity.class).putExtra(app.getString(R.string.kw_settingnumber), 0)).setup().get();
        ListView list = common.findViewById(R.id.ngword_list);
        // The main looper is idled so the list has laid out its child rows before getChildAt is
        // used.
        shadowOf(Looper.getMainLooper()).idle();
        // Ticks word1, shown in the first row.
        box(list, 0).setChecked(true);
        // Scrolling to position 29 brings word30 into view and pushes word1's row off screen.
        list.setSelection(29);
        shadowOf(Looper.getMainLooper()).idle();
        // The rows on screen now are the scrolled-away ones reused: none shows word1's tick.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertFalse(box(list, i).getText().toString(), box(list, i).isChecked());
        }
        // The last visible row holds word30, the second word to delete.
        box(list, list.getChildCount() - 1).setChecked(true);
        common.findViewById(R.id.btn_deletengword).performClick();
        // 30 minus the two ticked words leaves 28, which shows that word1 was deleted although its
        // row had been reused.
        assertEquals(28, ngWords.count());
        assertEquals(0, ngWords.queryBuilder().where(NGWordDao.Properties.Word.in("word1", "word30")).count());
    }

    @Test
    public void searchLeavesOutNgWordsOfSlotZeroAndItsSlotAndContextMenuAddsUser() {
        // latte goes to slot 1, the default, and good goes to slot 2, which this search does not
        // use.
        store("latte", 1);
        store("good", 2);
        // "morning" matches tweets 30 (latte), 2 (hana_photo) and 1 ("Good morning"). Slot 1, the default, drops
        // its own NG word and those of slot 0, not those of slot 2.
        ShowSearchResultActivity search = search();
        // Trace: tweet 30 is dropped by latte, while tweet 1 stays although it says "Good",
        // because slot 2 is not applied.
        assertEquals(List.of(2L, 1L), listedIds(search));

        ListView list = search.findViewById(R.id.listView);
        // Row 0 is tweet 2, by hana_photo.
        TestSupport.pickContextItem(list.getChildAt(0), "Add this user to the NG words");
        addToNgButton(search);
        assertEquals("hana_photo : added to the NG words", ShadowToast.getTextOfLatestToast());
        TestSupport.pickContextItem(list.getChildAt(0), "Add this user to the NG words");
        addToNgButton(search);
        // A second add of the same user is refused with a toast.
        assertEquals("hana_photo : already in the NG words", ShadowToast.getTextOfLatestToast());
        // The user is stored as "from:" plus the screen name under slot 0, and a single such row
        // exists.
        assertEquals(1, ngWords.queryBuilder().where(NGWordDao.Properties.Word.eq("from:hana_photo"),
                NGWordDao.Properties.SettingID.eq(0)).count());
        // The same search now leaves out every tweet of that author, and still lists the other match.
        assertEquals(List.of(1L), listedIds(search()));

        // Slot 0 applies no NG words at all.
        MyPreferenceManager.setSettingNumber(app, 0);
        // Under slot 0 all three matches come back, including tweet 30 with latte and tweet 2 by
        // the NG user.
        assertEquals(List.of(30L, 2L, 1L), listedIds(search()));
    }

    /**
     * Inserts one NG word row for the given slot straight through the Dao, bypassing the screen's
     * checks.
     */
    private void store(String word, int slot) {
        NGWord ng = new NGWord();
        ng.setWord(word);
        ng.setSettingID(slot);
        ngWords.insert(ng);
    }

    /**
     * Opens a search for "morning" under whichever setting slot is current.
     */
    private ShowSearchResultActivity search() {
        return Robolectric.buildActivity(ShowSearchResultActivity.class,
                new Intent(app, ShowSearchResultActivity.class).putExtra("searchword", "morning")).setup().get();
    }

    /** Waits for the first page and returns the listed tweets' ids, less the data's common prefix. */
    private static List<Long> listedIds(ShowSearchResultActivity search) {
        ListView list = search.findViewById(R.id.listView);
        // Returns once at least one row is listed, so only what is loaded by then is read.
        TestSupport.waitUntil(() -> list.getCount() > 0);
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Subtracting the shared prefix turns 100000000000000002 into 2.
            ids.add(((Status) list.getItemAtPosition(i)).getId() - 100000000000000000L);
        }
        return ids;
    }

    /**
     * Clicks the positive button of the dialog tagged "addtong". The looper is then idled, so the
     * click's work has run before the toast is read.
     */
    private static void addToNgButton(ShowSearchResultActivity search) {
        TestSupport.dialog(search, "addtong").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Types the text into the field and presses the add button.
     */
    private static void add(NGWordSettingActivity activity, String typed) {
        ((EditText) activity.findViewById(R.id.edit_ngword)).setText(typed);
        activity.findViewById(R.id.btn_addngword).performClick();
    }

    /**
     * Row child at the given visible index, not adapter position.
     */
    private static CheckBox box(ListView list, int child) {
        return list.getChildAt(child).findViewById(R.id.checkBox);
    }

    private static String text(NGWordSettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads only the rows attached as children, that is the ones on screen. Idling first lets the
     * list show the adapter's latest change.
     */
    private static List<String> shownWords(NGWordSettingActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.ngword_list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((CheckBox) list.getChildAt(i).findViewById(R.id.checkBox)).getText().toString());
        }
        return shown;
    }
}
