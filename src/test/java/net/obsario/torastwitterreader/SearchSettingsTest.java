/*
 * Covers search setting slots: saving one through SearchSettingActivity, showing it in
 * MainActivity's spinner, and turning its fields into the twitter4j Query that the search screen's
 * loader builds. select picks a slot, setting loads the saved row through the SearchSetting Dao,
 * and nextQuery reads the query from loader 0 of the search screen. Slot 0 is locked: its inputs
 * are disabled, and its search still excludes retweets.
 */
package net.obsario.torastwitterreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.Loader;
import android.support.v7.widget.SearchView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import greendao.SearchSetting;

import java.util.ArrayList;
import java.util.List;

import net.obsario.torastwitterreader.asyncloader.GetSearchResultAsyncLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import twitter4j.Query;
import twitter4j.Status;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SearchSettingsTest {

    @Test
    public void savedSlotShowsInBothSpinnersAndShapesTheSearchQuery() {
        TestSupport.signIn(RuntimeEnvironment.getApplication());
        // The controller is kept, so the same MainActivity can be stopped and resumed after the
        // save.
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        main.findViewById(R.id.btn_searchsetting).performClick();
        SearchSettingActivity settings = Robolectric.buildActivity(SearchSettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Spinner spinner = settings.findViewById(R.id.spinner);
        // Slot 2 is chosen before editing, so the save below writes row 2.
        select(spinner, 2);
        ((EditText) settings.findViewById(R.id.edit_filename)).setText("English");
        // Only language en and exact match are clicked. The saved row below also shows retweets
        // excluded and result type recent, which this test leaves as they were.
        settings.findViewById(R.id.RadioButton_lang_en).performClick();
        settings.findViewById(R.id.chk_exactmatch).performClick();
        settings.findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
        // A named slot appears as "setting", its number, a colon and the name.
        assertEquals("setting2:English", spinner.getSelectedItem());
        SearchSetting saved = setting(2);
        assertEquals("English", saved.getFilename());
        assertEquals("en", saved.getLanguage());
        assertEquals("recent", saved.getResulttype());
        assertTrue(saved.getExcluderetweets() && saved.getExactmatch());
        assertFalse(saved.getOrsearch());

        // Back on the main tab its spinner shows the slot by name, selected.
        mainController.pause().stop().restart().start().resume();
        Spinner mainSpinner = main.findViewById(R.id.spinner_searchsetting);
        assertEquals("setting2:English", mainSpinner.getSelectedItem());
        ((SearchView) main.findViewById(R.id.searchView)).setQuery("coffee", true);
        ShowSearchResultActivity search = Robolectric.buildActivity(ShowSearchResultActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = search.findViewById(R.id.listView);
        // The search screen's list is waited on until its first page of 20 tweets is in.
        TestSupport.waitUntil(() -> list.getCount() == 20);
        Query sent = nextQuery(search);
        // Exact match puts the word in quotes, and the language and retweet filters follow as
        // operators: coffee becomes "\"coffee\" lang:en exclude:retweets".
        assertEquals("\"coffee\" lang:en exclude:retweets", sent.getQuery());
        assertEquals(Query.RECENT, sent.getResultType());
        // Every listed tweet, not only the visible ones, must be in English and not a retweet.
        for (Status status : listed(list)) {
            assertEquals("en", status.getLang());
            assertFalse(status.isRetweet());
        }
    }

    @Test
    public void orSlotWithFiltersListsOnlyMatchingTweets() {
        TestSupport.signIn(RuntimeEnvironment.getApplication());
        SearchSettingActivity settings = Robolectric.buildActivity(SearchSettingActivity.class).setup().get();
        // Slot 3 is edited, and no name is typed for it.
        select(settings.findViewById(R.id.spinner), 3);
        // Each id is clicked once in order, with save last. Clicking the exclude-retweets box
        // switches it off, as the saved false shows.
        for (int id : new int[] {R.id.RadioButton_resulttype_popular, R.id.chk_excluderetweets, R.id.RadioButton_WithLink_exclude,
                R.id.RadioButton_WithPicture_exclude, R.id.RadioButton_WithVideo_exclude, R.id.chk_orsearch, R.id.chk_question,
                R.id.btn_save}) {
            settings.findViewById(id).performClick();
        }
        SearchSetting saved = setting(3);
        // With no name typed the filename stays null, and the untouched language is stored as
        // "nothing".
        assertEquals(null, saved.getFilename());
        assertEquals("nothing", saved.getLanguage());
        assertEquals("popular", saved.getResulttype());
        assertFalse(saved.getExcluderetweets());
        assertEquals("links_exclude", saved.getTweetcontaininglinks());
        assertEquals("pictures_exclude", saved.getTweetcontainingpictures());
        assertEquals("videos_exclude", saved.getTweetcontainingvideos());
        assertTrue(saved.getOrsearch() && saved.getTweettypequestion());
        assertFalse(saved.getExactmatch() || saved.getTweettypepositive() || saved.getTweettypenegative());

        // Either word, as a question, most popular first: "decaf" alone also matches tweet 38, which asks nothing.
        ShowSearchResultActivity search = Robolectric.buildActivity(ShowSearchResultActivity.class,
                new Intent(settings, ShowSearchResultActivity.class).putExtra("searchword", "decaf  Sevilla")).setup().get();
        ListView list = search.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> list.getCount() > 0);
        List<Long> ids = new ArrayList<>();
        // Ids are reduced by the common prefix, so 100000000000000005 becomes 5.
        for (Status status : listed(list)) {
            ids.add(status.getId() - 100000000000000000L);
        }
        // Only tweets 5 and 20 pass both the OR match and the question filter, in that order.
        assertEquals(List.of(5L, 20L), ids);
    }

    @Test
    public void slotZeroLocksInputsAndSearchesTheWordWithoutRetweets() {
        TestSupport.signIn(RuntimeEnvironment.getApplication());
        SearchSettingActivity settings = Robolectric.buildActivity(SearchSettingActivity.class).setup().get();
        // Slot 0 is selected, and the loop below checks that none of its inputs can be changed.
        select(settings.findViewById(R.id.spinner), 0);
        for (int id : new int[] {R.id.edit_filename, R.id.RadioButton_lang_fr, R.id.RadioButton_resulttype_mixed,
                R.id.chk_excluderetweets, R.id.RadioButton_WithLink_only, R.id.chk_exactmatch, R.id.chk_orsearch,
                R.id.chk_question, R.id.btn_setngword, R.id.btn_setcommonngword, R.id.btn_save}) {
            // Every listed input is disabled, including both NG word buttons and save.
            assertFalse(settings.findViewById(id).isEnabled());
        }
        assertTrue(((RadioButton) settings.findViewById(R.id.RadioButton_lang_nothing)).isChecked());
        assertTrue(((CheckBox) settings.findViewById(R.id.chk_excluderetweets)).isChecked());

        ShowSearchResultActivity search = Robolectric.buildActivity(ShowSearchResultActivity.class,
                new Intent(settings, ShowSearchResultActivity.class).putExtra("searchword", "coffee")).setup().get();
        ListView list = search.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> list.getCount() == 20);
        // With exact match off there are no quotes, and with language "nothing" there is no lang
        // operator. The retweet exclusion is still appended: "coffee exclude:retweets".
        assertEquals("coffee exclude:retweets", nextQuery(search).getQuery());
        // The locked slot searches by recent results.
        assertEquals(Query.RECENT, nextQuery(search).getResultType());
    }

    /** Picks a spinner entry as a tap in its drop-down does; the selection listener runs on the next layout. */
    private static void select(Spinner spinner, int position) {
        // setSelection on its own does not run the listener, so the looper is idled afterwards.
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Loads the saved row for a slot number straight from the Dao.
     */
    private static SearchSetting setting(long id) {
        return ((MyApplication) RuntimeEnvironment.getApplication()).getDaoSession().getSearchSettingDao().load(id);
    }

    /** The next page's query of the screen's own loader: it carries the q the loader composed. */
    private static Query nextQuery(ShowSearchResultActivity search) {
        // Loader 0 of the search screen is cast to GetSearchResultAsyncLoader to reach its next
        // query.
        Loader<?> loader = search.getSupportLoaderManager().getLoader(0);
        return ((GetSearchResultAsyncLoader) loader).getNextQuery();
    }

    private static List<Status> listed(ListView list) {
        // Collects every item the adapter holds, including rows not on screen.
        List<Status> all = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            all.add((Status) list.getItemAtPosition(i));
        }
        return all;
    }
}
