/*
 * Main screen: if no access token is stored it starts TwitterOAuthActivity and finishes. If an
 * older SQLite database named "db" exists, its rows are copied into the greenDAO tables and the
 * file is deleted. Two fragments, for search words and favorite accounts, are shown in a ViewPager
 * that stays in step with a TabHost in both directions. The options menu opens dialogs or
 * activities, and when the create-directory dialog confirms, notifyDataSetChanged makes the pager
 * rebuild its pages.
 */
package net.obsario.torastwitterreader;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.Toast;

import greendao.FavoriteId;
import greendao.FavoriteIdDao;
import greendao.FavoriteWord;
import greendao.FavoriteWordDao;

import java.util.ArrayList;
import java.util.List;

import net.obsario.torastwitterreader.dialog.CreateIDDirectoryDialog;
import net.obsario.torastwitterreader.dialog.DeleteAccountAndReLoginDialog;
import net.obsario.torastwitterreader.dialog.IDDirectInputDialog;
import net.obsario.torastwitterreader.dialog.ShowImageOptionDialog;
import net.obsario.torastwitterreader.fragment.FavoriteUserListFragment;
import net.obsario.torastwitterreader.fragment.FavoriteWordFragment;
import net.obsario.torastwitterreader.utils.DBHelper_FavoriteID;
import net.obsario.torastwitterreader.utils.TwitterUtils;

public class MainActivity extends AppCompatActivity implements CreateIDDirectoryDialog.OnOkBtnClickListener{

    /**
     * The dialog callback notifies it. It is made anew each time onCreate runs.
     */
    private ViewPagerAdapter mViewPagerAdapter;
    private ViewPager mViewPager;
    private TabHost mTabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_main);

        Toolbar mToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setLogo(R.mipmap.ic_launcher);
            getSupportActionBar().setTitle("torasTwitterReader");
        }

        // finish() does not return, so the rest of onCreate still runs on this pass.
        if (!TwitterUtils.hasAccessToken(this)){
            Intent intent = new Intent(this,TwitterOAuthActivity.class);
            startActivity(intent);
            finish();
        }

        // Runs only while the old file exists; favoriteDatabaseMigration deletes it at the end, so
        // a finished migration is not repeated.
        if (getDatabasePath("db").exists()) favoriteDatabaseMigration();

        mViewPager = (ViewPager)findViewById(R.id.viewPager);
        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);

        mTabHost = (TabHost)findViewById(android.R.id.tabhost);
        mTabHost.setup();

        for (int i = 0; i < mViewPagerAdapter.getCount(); i++){
            // Each tab's id is its page index as a string, which onTabChanged parses back into the
            // pager position.
            mTabHost.addTab(mTabHost.newTabSpec(String.valueOf(i)).setIndicator(mViewPagerAdapter.getPageTitle(i)).setContent(android.R.id.tabcontent));
        }

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                mViewPager.setCurrentItem(Integer.valueOf(tabId));
            }
        });

        // Together with the tab listener above, this keeps the swipe position and the selected tab
        // pointing at the same page.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                mTabHost.setCurrentTab(position);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Handle action bar item clicks here.
        boolean result = true;
        int id = item.getItemId();

        if (id == R.id.action_createfolder){
            DialogFragment dialogFragment = new CreateIDDirectoryDialog();
            dialogFragment.show(getSupportFragmentManager(),"createfolder");
        } else if (id == R.id.action_showtimeline){
            DialogFragment dialogFragment = new IDDirectInputDialog();
            dialogFragment.show(getSupportFragmentManager(),"showtimeline");
        } else if (id == R.id.action_showallusers){
            Intent intent = new Intent(getApplicationContext(),ShowAllFavoriteIdsActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_imageoption){
            DialogFragment dialogFragment = new ShowImageOptionDialog();
            dialogFragment.show(getSupportFragmentManager(),"imageoption");
        } else if (id == R.id.action_delete_accountinfo){
            DialogFragment dialogFragment = new DeleteAccountAndReLoginDialog();
            dialogFragment.show(getSupportFragmentManager(), "deleteaccountinfo");
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position){
            // Positions outside 0 and 1 would yield null, but getCount limits the pager to those
            // two.
            Fragment fragment = null;
            switch (position){
                case 0:
                    fragment = FavoriteWordFragment.getInstance();
                    break;
                case 1:
                    fragment = FavoriteUserListFragment.getInstance();
                    break;
            }
            return fragment;
        }
        @Override
        public int getCount(){
            // Must match the cases in getItem and getPageTitle and the number of tabs added in
            // onCreate.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position){
            String title = null;
            switch (position){
                case 0:
                    title = getString(R.string.main_tab_title_search);
                    break;
                case 1:
                    title = getString(R.string.main_tab_title_favoriteid);
                    break;
            }
            return title;
        }

        @Override
        public int getItemPosition(Object object){
            // Reporting every page as changed makes notifyDataSetChanged rebuild all pages, which
            // is how onOkClickedInCreateIdDirectory refreshes the account list.
            return POSITION_NONE;
        }
    }

    private void favoriteDatabaseMigration(){
        List<FavoriteId> idList = new ArrayList<>();
        List<FavoriteWord> wordList = new ArrayList<>();

        DBHelper_FavoriteID helper = new DBHelper_FavoriteID(this);
        SQLiteDatabase db = helper.getReadableDatabase();
        try{
            String[] columns = {"id", "name", "imageurl", "date"};
            // The old table holds both words and accounts, read newest first by date.
            Cursor cursor = db.query("favoriteid", columns, null, null, null, null, "date desc");
            while(cursor.moveToNext()){
                // A row with an empty image URL (column 2) is taken as a search word whose text is
                // in the "id" column; any other row becomes an account.
                if (cursor.getString(2).length() < 1){
                    FavoriteWord favWord = new FavoriteWord();
                    favWord.setWord(cursor.getString(0));
                    favWord.setDate(cursor.getString(3));
                    wordList.add(favWord);
                } else {
                    FavoriteId favId = new FavoriteId();
                    favId.setScreenname(cursor.getString(0));
                    favId.setName(cursor.getString(1));
                    favId.setImageurl(cursor.getString(2));
                    favId.setDate(cursor.getString(3));
                    // Migrated accounts get a null directory, so they start outside every
                    // directory.
                    favId.setDirectory(null);
                    idList.add(favId);
                }
            }
            cursor.close();

        }finally{
            db.close();
        }

        // Inserts run only after the old database is closed, each list in its own transaction.
        getFavoriteIdDao(getApplicationContext()).insertInTx(idList);
        getFavoriteWordDao(getApplicationContext()).insertInTx(wordList);

        // The old file is removed only after both inserts, so if an insert throws, the file
        // remains and the migration runs again on the next start.
        this.deleteDatabase("db");
    }

    private static FavoriteIdDao getFavoriteIdDao(Context context){
        return ((MyApplication) context.getApplicationContext()).getDaoSession().getFavoriteIdDao();
    }

    private static FavoriteWordDao getFavoriteWordDao(Context context) {
        return ((MyApplication) context.getApplicationContext()).getDaoSession().getFavoriteWordDao();
    }

    @Override
    public void onOkClickedInCreateIdDirectory() {
        // Asks the pager to rebuild its pages so the new directory appears.
        mViewPagerAdapter.notifyDataSetChanged();
    }

    protected void showToast(String text){
        Toast.makeText(this,text,Toast.LENGTH_LONG).show();
    }
}
