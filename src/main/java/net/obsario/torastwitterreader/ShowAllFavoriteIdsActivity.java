/*
 * Lists every stored favorite ID, newest date first, in a ProfileAdapter and lets the user open a
 * timeline or manage an entry. loadFavoriteId rebuilds the whole list from the FavoriteIdDao on
 * creation, on restart and after each dialog's OK callback, so the screen reflects database
 * changes the dialogs make. A tap starts ShowTimelineActivity, and a long press opens a context
 * menu whose choices show move-to-directory or delete dialogs. The directory name received in the
 * launching intent is handed only to the multi-ID dialogs.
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

import greendao.FavoriteId;
import greendao.FavoriteIdDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obsario.torastwitterreader.adapter.ProfileAdapter;
import net.obsario.torastwitterreader.dialog.DeleteFavoriteIDDialog;
import net.obsario.torastwitterreader.dialog.DeleteMultiIDDialog;
import net.obsario.torastwitterreader.dialog.MoveDirectoryDialog;
import net.obsario.torastwitterreader.dialog.MoveMultiIdToDirectoryDialog;

public class ShowAllFavoriteIdsActivity extends AppCompatActivity
        implements MoveDirectoryDialog.OnOkBtnClickListener,
        MoveMultiIdToDirectoryDialog.OnOkBtnClickListener,
        DeleteFavoriteIDDialog.OnOkBtnClickListener,
        DeleteMultiIDDialog.OnOkBtnClickListener {

    /**
     * Kept as a field because the click listener and onContextItemSelected look rows up by
     * position in it.
     */
    private ListView mFavoriteIdList;
    /**
     * Holds one String map per favorite ID; cleared and refilled by loadFavoriteId.
     */
    private ProfileAdapter mIdAdapter;
    /**
     * May be null when the launching intent carries no directory-name extra.
     */
    private String mDirName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_iddirectory);

        mDirName = getIntent().getStringExtra(getString(R.string.kw_directory_name));

        //Toolbar
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle(getString(R.string.showallusers_title));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        //隠す
        Button btn = (Button)findViewById(R.id.btn_show_multi_tweets);
        // Disabled as well as hidden, so the button can't fire even if its visibility changes.
        btn.setEnabled(false);
        btn.setVisibility(View.GONE);

        mFavoriteIdList = (ListView) findViewById(R.id.listView);
        // Built before loadFavoriteId runs, so the first load fills this adapter rather than
        // skipping it.
        mIdAdapter = new ProfileAdapter(getApplicationContext());
        mFavoriteIdList.setAdapter(mIdAdapter);

        loadFavoriteId();

        mFavoriteIdList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> listitem = (Map<String, String>) mFavoriteIdList.getItemAtPosition(position);
                // Only rows whose datatype equals the ID value open a timeline; loadFavoriteId
                // gives that value to every row it builds.
                if (listitem.get(getString(R.string.kw_datatype)).equals(getString(R.string.kw_datatype_id))) {
                    Intent intent = new Intent(getApplicationContext(), ShowTimelineActivity.class);
                    // The screen name is sent under the userid key, which is what
                    // ShowTimelineActivity receives.
                    intent.putExtra(getString(R.string.kw_userid), listitem.get(getString(R.string.kw_screenname)));
                    startActivity(intent);
                }

            }
        });
        // Needed so that a long press on a row calls onCreateContextMenu.
        registerForContextMenu(mFavoriteIdList);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Reloads on return from another activity, where favorites may have been added, moved or
        // deleted.
        loadFavoriteId();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        if (v.getId() == R.id.listView) {
            Map<String, String> lvItem = (Map<String, String>) ((ListView) v).getItemAtPosition(info.position);
            menu.setHeaderTitle(getString(R.string.main_contextmenu_title_userid) + "：\"" + lvItem.get(getString(R.string.kw_screenname)) + "\"");

            // Group and item IDs come from integer resources, and onContextItemSelected compares
            // against the same resources, so the two methods must use matching IDs.
            menu.add(getResources().getInteger(R.integer.MAIN_CONTEXTMENU_GROUP_ID),
                    getResources().getInteger(R.integer.MAIN_CONTEXTMENU_ID_MOVE_DIR),
                    0, getString(R.string.main_contextmenu_title_move_dir));
            menu.add(getResources().getInteger(R.integer.MAIN_CONTEXTMENU_GROUP_ID),
                    getResources().getInteger(R.integer.MAIN_CONTEXTMENU_ID_DELETE),
                    0, getString(R.string.main_contextmenu_item_delete_id));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);
        AdapterView.AdapterContextMenuInfo idinfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The row is looked up before the group check, by the position the context menu recorded
        // when it opened.
        Map<String, String> lvItem = (Map<String, String>) mFavoriteIdList.getItemAtPosition(idinfo.position);

        if (item.getGroupId() == getResources().getInteger(R.integer.MAIN_CONTEXTMENU_GROUP_ID)) {
            if (item.getItemId() == getResources().getInteger(R.integer.MAIN_CONTEXTMENU_ID_MOVE_DIR)) { //ディレクトリへ移動
                DialogFragment dialog = new MoveDirectoryDialog();
                Bundle args = new Bundle();
                // Only the screen name is passed; the dialog works out the rest from it.
                args.putString(getString(R.string.kw_screenname), lvItem.get(getString(R.string.kw_screenname)));
                dialog.setArguments(args);
                dialog.show(getSupportFragmentManager(), "movedir");
                return true;
            } else if (item.getItemId() == getResources().getInteger(R.integer.MAIN_CONTEXTMENU_MULTI_ID_MOVE_DIR)) {
                DialogFragment dialog = new MoveMultiIdToDirectoryDialog();
                Bundle args = new Bundle();
                args.putString(getString(R.string.kw_directory_name), mDirName);
                dialog.setArguments(args);
                dialog.show(getSupportFragmentManager(), "movedir");
                return true;
            } else if (item.getItemId() == getResources().getInteger(R.integer.MAIN_CONTEXTMENU_ID_DELETE)) {
                DialogFragment dialog = new DeleteFavoriteIDDialog();
                Bundle args = new Bundle();
                args.putString(getString(R.string.kw_screenname), lvItem.get(getString(R.string.kw_screenname)));
                // The datatype goes along with the screen name, so the dialog receives both fields
                // of the row.
                args.putString(getString(R.string.kw_datatype), lvItem.get(getString(R.string.kw_datatype)));
                dialog.setArguments(args);
                dialog.show(getSupportFragmentManager(), "deleteid");
                return true;
            } else if (item.getItemId() == getResources().getInteger(R.integer.MAIN_CONTEXTMENU_MULTI_ID_DELETE)) {
                DialogFragment dialog = new DeleteMultiIDDialog();
                Bundle args = new Bundle();
                args.putString(getString(R.string.kw_directory_name), mDirName);
                dialog.setArguments(args);
                dialog.show(getSupportFragmentManager(), "deletemultiid");
                return true;
            }
        }
        // Returning false lets other handlers process items outside this group or with unknown
        // IDs.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        int id = item.getItemId();

        switch (id) {
            // The toolbar's up arrow simply closes this screen.
            case android.R.id.home:
                finish();
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    private static FavoriteIdDao getFavoriteIdDao(Context c) {
        // Requires the application object to be MyApplication, which owns the shared DAO session;
        // otherwise the cast throws ClassCastException.
        return ((MyApplication) c.getApplicationContext())
                .getDaoSession()
                .getFavoriteIdDao();
    }

    private void loadFavoriteId() {
        // Clearing first keeps repeated reloads from duplicating rows.
        if( mIdAdapter != null) {
            mIdAdapter.clear();
        }

        FavoriteIdDao idDao = getFavoriteIdDao(getApplicationContext());
        // Reads every FavoriteId row, sorted descending on the Date column.
        List<FavoriteId> ids = idDao.queryBuilder().orderDesc(FavoriteIdDao.Properties.Date).list();

        for (FavoriteId id : ids) {
            Map<String, String> item = new HashMap<>();
            item.put(getString(R.string.kw_screenname), id.getScreenname());
            item.put(getString(R.string.kw_name), id.getName());
            item.put(getString(R.string.kw_imageurl), id.getImageurl());
            item.put(getString(R.string.kw_date), id.getDate());
            // Every row gets the same ID datatype, which the tap handler checks before opening a
            // timeline.
            item.put(getString(R.string.kw_datatype), getString(R.string.kw_datatype_id));
            mIdAdapter.add(item);
        }
    }

    @Override
    public void onOkClickedInMoveDir() {
        // Each of the four dialog callbacks just reloads the full list.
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
