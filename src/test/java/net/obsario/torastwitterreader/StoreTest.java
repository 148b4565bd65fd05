/*
 * Checks that stored data survives. The first test fills the legacy favoriteid table and starts
 * MainActivity, which moves each row into the word list or the user list and removes the legacy
 * database file. The second writes one row through each greenDAO DAO of the running app's session,
 * builds a second MyApplication on the same base context and reads every row back through that
 * instance's own session.
 */
package net.obsario.torastwitterreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import greendao.DaoSession;
import greendao.FavoriteWord;
import greendao.IdDirectory;
import greendao.NGWord;
import greendao.SearchSetting;

import net.obsario.torastwitterreader.utils.DBHelper_FavoriteID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import twitterstandin.TwitterStandIn;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void legacyDatabaseIsMovedIntoTheTabsAndDeleted() {
        TestSupport.signIn(app);
        // Rows go in with the legacy schema, one for each tab.
        SQLiteDatabase legacy = new DBHelper_FavoriteID(app).getWritableDatabase();
        String insert = "insert into favoriteid (id, name, imageurl, date) values (?, ?, ?, ?)";
        // A row with an empty name and image URL is expected to land in the word list.
        legacy.execSQL(insert, new Object[]{"coffee", "", "", "2024-05-02"});
        // TwitterStandIn.start returns the server's base URL, so the user row's icon points at a
        // media file the server hosts.
        legacy.execSQL(insert, new Object[]{"hana_photo", "Hana", TwitterStandIn.start() + "/media/hana_photo_normal.png",
                "2024-05-01"});
        // Closed before MainActivity starts, since the move reads this file and then deletes it.
        legacy.close();

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();

        // The file the test wrote through DBHelper_FavoriteID is expected at the app database path
        // named db, and must be gone after the move.
        assertFalse(app.getDatabasePath("db").exists());
        ListView words = main.findViewById(R.id.favWordList);
        assertEquals(1, words.getAdapter().getCount());
        assertEquals("coffee", rowText(words, R.id.searchword_word));
        ListView users = main.findViewById(R.id.favIdList);
        assertEquals(1, users.getAdapter().getCount());
        assertEquals("Hana", rowText(users, R.id.twitterid_name));
        assertEquals("@hana_photo", rowText(users, R.id.twitterid_screen_name));
    }

    @Test
    public void whatOneSessionWritesANewAppInstanceReadsBack() {
        DaoSession first = ((MyApplication) app).getDaoSession();
        first.getFavoriteWordDao().insert(new FavoriteWord(null, "coffee", "2024-05-02"));
        first.getIdDirectoryDao().insert(new IdDirectory(null, "friends", "2024-05-03"));
        first.getNGWordDao().insert(new NGWord(null, "decaf", 2));
        // The key is given explicitly so that load(1L) in the second session finds this row.
        SearchSetting setting = new SearchSetting(1L);
        setting.setFilename("cafes");
        setting.setLanguage("ja");
        first.getSearchSettingDao().insert(setting);

        MyApplication restarted = new MyApplication();
        // attach is not public, so it is called by reflection; the new instance shares the app's
        // base context and so the same database files.
        ReflectionHelpers.callInstanceMethod(Application.class, restarted, "attach",
                ClassParameter.from(Context.class, app.getBaseContext()));
        // onCreate builds the second instance's own DaoSession, so the reads below go through a
        // separate session.
        restarted.onCreate();
        DaoSession second = restarted.getDaoSession();

        assertEquals("coffee", second.getFavoriteWordDao().loadAll().get(0).getWord());
        assertEquals("friends", second.getIdDirectoryDao().loadAll().get(0).getName());
        NGWord ng = second.getNGWordDao().loadAll().get(0);
        assertEquals("decaf", ng.getWord());
        // getSettingID returns an Integer, so it is compared with a boxed 2.
        assertEquals(Integer.valueOf(2), ng.getSettingID());
        SearchSetting read = second.getSearchSettingDao().load(1L);
        assertEquals("cafes", read.getFilename());
        assertEquals("ja", read.getLanguage());
    }

    private static String rowText(ListView list, int id) {
        // Row 0 is built straight from the adapter with no recycled view, so its text can be read
        // without a layout pass.
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
    }
}
