/*
 * Lists the saved Twitter accounts (FavoriteId rows) whose directory equals the name passed in the
 * launching intent. The user can open one account's timeline, open a combined timeline for every
 * account in the directory, or move and delete accounts through context-menu dialogs.
 * loadFavoriteId rebuilds the ProfileAdapter from the database on create, on restart and after any
 * dialog reports OK through its listener callback. mDirName is read once in onCreate and is the
 * shared key for every query, for the dialog arguments and for the onPause update that stamps the
 * directory row with the current time.
 */
package net.obsario.torastwitterreader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import greendao.FavoriteId;
import greendao.FavoriteIdDao;
import greendao.IdDirectory;
import greendao.IdDirectoryDao;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obsario.torastwitterreader.adapter.ProfileAdapter;
import net.obsario.torastwitterreader.dialog.DeleteFavoriteIDDialog;
import net.obsario.torastwitterreader.dialog.DeleteMultiIDDialog;
import net.obsario.torastwitterreader.dialog.MoveDirectoryDialog;
import net.obsario.torastwitterreader.dialog.MoveMultiIdToDirectoryDialog;

public class IdDirectoryActivity extends AppCompatActivity implements MoveDirectoryDialog.OnOkBtnClickListener,
        MoveMultiIdToDirectoryDialog.OnOkBtnClickListener, DeleteFavoriteIDDialog.OnOkBtnClickListener,
        DeleteMultiIDDialog.OnOkBtnClickListener {

    private ProfileAdapter mIdAdapter;
    private ListView mFavoriteIdList;

    /**
     * Directory name taken from the intent extra; queries and dialogs in this screen filter on or
     * target this value, so it must be set before loadFavoriteId first runs.
     */
    private String mDirName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iddirectory);

        mDirName = getIntent().getStringExtra(getString(R.string.kw_directory_name));

        Toolbar mToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(mDirName);
            getSupportActionBar().setSubtitle(getString(R.string.iddirectory_subtitle));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Button btn = (Button)findViewById(R.id.btn_show_multi_tweets);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Queried fresh on each click rather than read from the adapter, so the combined
                // timeline uses the rows stored at click time.
                List<FavoriteId> favIdList = getFavoriteIdDao(getApplicationContext()).queryBuilder()
                        .where(FavoriteIdDao.Properties.Directory.eq(mDirName))
                        .list();

                if (favIdList.size() == 0) {
                    showToast(getString(R.string.iddirectory_msg_no_users));
                } else {
                    // Joins one "from:" term per account with " OR "; for screen names a and b the
                    // loop gives " OR from:a OR from:b", and substring(4) strips the
                    // four-character leading " OR " to leave "from:a OR from:b". The size check
                    // above guarantees at least one term, so substring cannot go out of range.
                    String query = "";
                    for (FavoriteId id: favIdList){
                        query = query + " OR from:"+id.getScreenname();
                    }
                    query = query.substring(4);

                    Intent intent = new Intent(getApplicationContext(),ShowMultiUsersTimelineActivity.class);
                    intent.putExtra(getString(R.string.kw_searchword),query);
                    intent.putExtra(getString(R.string.kw_directory_name),mDirName);
                    startActivity(intent);
                }
            }
        });

        mFavoriteIdList = (ListView)findViewById(R.id.listView);
        mIdAdapter = new ProfileAdapter(getApplicationContext());
        mFavoriteIdList.setAdapter(mIdAdapter);
        // First fill happens only after the adapter is attached to the list, because
        // loadFavoriteId writes into mIdAdapter.
        loadFavoriteId();

        mFavoriteIdList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> listItem = (Map<String, String>) mFavoriteIdList.getItemAtPosition(position);
                // Only rows tagged with the id data type open a single-user timeline;
                // loadFavoriteId gives every row it adds that tag.
                if (listItem.get(getString(R.string.kw_datatype)).equals(getString(R.string.kw_datatype_id))) {
                    Intent intent = new Intent(getApplicationContext(), ShowTimelineActivity.class);
                    intent.putExtra(getString(R.string.kw_userid), listItem.get(getString(R.string.kw_screenname)));
                    startActivity(intent);
                }
            }
        });
        // Long-pressing a row then opens the menu built in onCreateContextMenu.
        registerForContextMenu(mFavoriteIdList);
    }

    @Override
    public void onRestart(){
        super.onRestart();
        // Reloads when the user comes back from another activity, so moves or deletions made while
        // this screen was stopped show up.
        loadFavoriteId();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The cast relies on the menu coming from the AdapterView, whose info carries the pressed
        // row's position.
        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
        if (view.getId()== R.id.listView) {
            ListView listView = (ListView)view;
            Map<String,String> item = (Map<String,String>) listView.getItemAtPosition(adapterInfo.position);
            menu.setHeaderTitle(getString(R.string.main_contextmenu_title_userid) + " : \"" + item.get(getString(R.string.kw_name)) + " @" + item.get(getString(R.string.kw_screenname)) + "\"");
            // All four items share one group id, and onContextItemSelected checks the group first
            // and then the item id to pick the dialog.
            menu.add(getResources().getInteger(R.integer.MAIN_CONTEXTMENU_GROUP_ID),
                    getResources().getInteger(R.integer.MAIN_CONTEXTMENU_ID_MOVE_DIR), 0,
                    getString(R.string.main_contextmenu_title_move_dir));
            menu.add(getResources().getInteger(R.integer.MAIN_CONTEXTMENU_GROUP_ID),
                    getResources().getInteger(R.integer.MAIN_CONTEXTMENU_MULTI_ID_MOVE_DIR), 0,
                    getString(R.string.main_contextmenu_title_multi_move_dir));
            menu.add(getResources().getInteger(R.integer.MAIN_CONTEXTMENU_GROUP_ID),
                    getResources().getInteger(R.integer.MAIN_CONTEXTMENU_ID_DELETE), 0,
                    getString(R.string.main_contextmenu_item_delete_id));
            menu.add(getResources().getInteger(R.integer.MAIN_CONTEXTMENU_GROUP_ID),
                    getResources().getInteger(R.integer.MAIN_CONTEXTMENU_MULTI_ID_DELETE), 0,
                    getString(R.string.main_contextmenu_item_delete_multi_id));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item){
        super.onContextItemSelected(item);
        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // The pressed row is looked up before dispatch; only the single-account actions use it,
        // while the multi-account actions pass mDirName instead.
        Map<String,String> selectedItem = (Map<String,String>)mFavoriteIdList.getItemAtPosition(adapterInfo.position);
        if (item.getGroupId() == getResources().getInteger(R.integer.MAIN_CONTEXTMENU_GROUP_ID)) {
            if (item.getItemId() == getResources().getInteger(R.integer.MAIN_CONTEXTMENU_ID_MOVE_DIR)) {
                DialogFragment dialogFragment = new MoveDirectoryDialog();
                Bundle args = new Bundle();
                // Single-account dialogs receive the row's screen name as their argument.
                args.putString(getString(R.string.kw_screenname), selectedItem.get(getString(R.string.kw_screenname)));
                dialogFragment.setArguments(args);
                dialogFragment.show(getSupportFragmentManager(), "movedir");
                return true;
            } else if (item.getItemId() == getResources().getInteger(R.integer.MAIN_CONTEXTMENU_MULTI_ID_MOVE_DIR)) {
                DialogFragment dialogFragment = new MoveMultiIdToDirectoryDialog();
                Bundle args = new Bundle();
                args.putString(getString(R.string.kw_directory_name), mDirName);
                dialogFragment.setArguments(args);
                dialogFragment.show(getSupportFragmentManager(), "movedir");
                return true;
            } else if (item.getItemId() == getResources().getInteger(R.integer.MAIN_CONTEXTMENU_ID_DELETE)) {
                DialogFragment dialogFragment = new DeleteFavoriteIDDialog();
                Bundle args = new Bundle();
                args.putString(getString(R.string.kw_screenname), selectedItem.get(getString(R.string.kw_screenname)));
                args.putString(getString(R.string.kw_datatype), selectedItem.get(getString(R.string.kw_datatype)));
                dialogFragment.setArguments(args);
                dialogFragment.show(getSupportFragmentManager(), "deleteid");
                return true;
            } else if (item.getItemId() == getResources().getInteger(R.integer.MAIN_CONTEXTMENU_MULTI_ID_DELETE)) {
                DialogFragment dialogFragment = new DeleteMultiIDDialog();
                Bundle args = new Bundle();
                args.putString(getString(R.string.kw_directory_name), mDirName);
                dialogFragment.setArguments(args);
                dialogFragment.show(getSupportFragmentManager(), "deletemultiid");
                return true;
            }
        }
        // Returning false leaves items outside this group to other handlers.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home/Up closes this screen
        boolean result = true;
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onPause(){
        // Looks up the directory row named mDirName and, if there is one, updates only the first
        // match with the current local time; if no row matches, nothing is written.
        List<IdDirectory> dirList = getIdDirectoryDao(getApplicationContext()).queryBuilder()
                .where(IdDirectoryDao.Properties.Name.eq(mDirName))
                .list();
        if (dirList.size() > 0){
            IdDirectory idDir = dirList.get(0);
            // Fields run from year down to second with fixed widths, so these strings sort
            // chronologically when compared as text.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            String strCurrentTime = sdf.format(new Date());
            idDir.setDate(strCurrentTime);
            getIdDirectoryDao(getApplicationContext()).update(idDir);
        }
        super.onPause();
    }

/* METHODS to Get Dao ------------------------------------------------------------------------- */
    private static FavoriteIdDao getFavoriteIdDao(Context context){
        // Both DAO getters go through the DaoSession held by the application object, so the cast
        // requires the app's Application class to be MyApplication.
        return ((MyApplication) context.getApplicationContext()).getDaoSession().getFavoriteIdDao();
    }

    private static IdDirectoryDao getIdDirectoryDao(Context context){
        return ((MyApplication) context.getApplicationContext()).getDaoSession().getIdDirectoryDao();
    }
/* METHODS to Get Dao END --------------------------------------------------------------------- */

/* METHODS to Operate Database ---------------------------------------------------------------- */
    private void loadFavoriteId(){
        // Clearing first keeps repeated reloads from stacking duplicate rows in the adapter.
        if (mIdAdapter != null) mIdAdapter.clear();

        // Sorted descending on the stored date string, so the newest entries come first.
        List<FavoriteId> list  = getFavoriteIdDao(getApplicationContext()).queryBuilder()
                .where(FavoriteIdDao.Properties.Directory.eq(mDirName))
                .orderDesc(FavoriteIdDao.Properties.Date)
                .list();
        for (FavoriteId id: list){
            // Each account becomes a string map keyed by resource strings; the click handler and
            // context menu read back these same keys.
            Map<String, String> item = new HashMap<>();
            item.put(getString(R.string.kw_screenname), id.getScreenname());
            item.put(getString(R.string.kw_name), id.getName());
            item.put(getString(R.string.kw_imageurl), id.getImageurl());
            item.put(getString(R.string.kw_date), id.getDate());
            item.put(getString(R.string.kw_datatype),getString(R.string.kw_datatype_id));
            mIdAdapter.add(item);
        }
    }
/* METHODS to Operate Database END ------------------------------------------------------------ */

    private void showToast(String text){
        Toast.makeText(this,text,Toast.LENGTH_LONG).show();
    }

    @Override
    public void onOkClickedInMoveDir() {
        // Each of the four dialog callbacks reloads, because a confirmed dialog may have moved
        // rows out of this directory or deleted them.
        loadFavoriteId();
    }

    @Override
    public void onOkClickedInMoveMultiIdToDir() {
        loadFavoriteId();
    }

    @Override
    public void onOkClickedInDeleteID() {
        loadFavoriteId();
    }

    @Override
    public void onOkClickedInDeleteMultiID() {
        loadFavoriteId();
    }
}
