/*
 * Builds a list of saved Twitter accounts and account directories from the greenDAO store and lets
 * the user open or manage them. loadFavoriteId fills mIdAdapter with string maps keyed by resource
 * strings: first every directory, then the saved ids that have no directory. Each map has a
 * datatype entry that decides what a tap opens and which context menu is built. Context items open
 * dialog fragments that target this fragment, and their results come back through
 * onActivityResult, which rebuilds the list. onCreateView must set mFavoriteIdList before
 * onViewCreated attaches the adapter, since loadFavoriteId adds rows to mIdAdapter without
 * checking it for null.
 */
package net.obsario.torastwitterreader.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import greendao.FavoriteId;
import greendao.FavoriteIdDao;
import greendao.IdDirectory;
import greendao.IdDirectoryDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obsario.torastwitterreader.IdDirectoryActivity;
import net.obsario.torastwitterreader.MyApplication;
import net.obsario.torastwitterreader.R;
import net.obsario.torastwitterreader.ShowTimelineActivity;
import net.obsario.torastwitterreader.adapter.ProfileAdapter;
import net.obsario.torastwitterreader.dialog.ChangeNameOfIdDirectoryDialog;
import net.obsario.torastwitterreader.dialog.DeleteFavoriteIDDialog;
import net.obsario.torastwitterreader.dialog.DeleteIdDirectoryDialog;
import net.obsario.torastwitterreader.dialog.DeleteIdDirectoryWithIDDialog;
import net.obsario.torastwitterreader.dialog.DeleteMultiIDDialog;
import net.obsario.torastwitterreader.dialog.MoveDirectoryDialog;
import net.obsario.torastwitterreader.dialog.MoveMultiIdToDirectoryDialog;

public class FavoriteUserListFragment extends Fragment{

    /**
     * Set in onCreateView and read by the click, context menu and reload code; onStart uses it
     * being non-null as the sign that the view exists.
     */
    private ListView mFavoriteIdList;
    /**
     * Holds one Map<String, String> per row, keyed by getString(R.string.kw_*) values; it is
     * created in onViewCreated and only cleared and refilled after that.
     */
    private ProfileAdapter mIdAdapter;

    /**
     * Takes no arguments, so the fragment needs no Bundle; all its data comes from the DAO session
     * at load time.
     */
    public static FavoriteUserListFragment getInstance() {
        return new FavoriteUserListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_main_userid, container, false);
        mFavoriteIdList = (ListView)view.findViewById(R.id.favIdList);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ListViewの初期化
        mIdAdapter = new ProfileAdapter(getActivity());
        mFavoriteIdList.setAdapter(mIdAdapter);
        loadFavoriteId();

        // ListClickListenerの設定
        mFavoriteIdList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are the maps built in loadFavoriteId, and each one has a datatype entry, so
                // the equals calls below never run on a missing value for those rows.
                Map<String, String> listItem = (Map<String, String>)mFavoriteIdList.getItemAtPosition(position);
                if(listItem.get(getString(R.string.kw_datatype)).equals(getString(R.string.kw_datatype_id))) {
                    Intent intent = new Intent(getActivity(), ShowTimelineActivity.class);
                    // For an id row the screen name is the Twitter handle stored from
                    // FavoriteId.getScreenname.
                    intent.putExtra(getString(R.string.kw_userid), listItem.get(getString(R.string.kw_screenname)));
                    startActivity(intent);
                } else if(listItem.get(getString(R.string.kw_datatype)).equals(getString(R.string.kw_datatype_directory))){
                    Intent intent = new Intent(getActivity(), IdDirectoryActivity.class);
                    intent.putExtra(getString(R.string.kw_directory_name), listItem.get(getString(R.string.kw_name)));
                    // For a directory row the screen name is the literal "dir" set in
                    // loadFavoriteId, so IdDirectoryActivity always gets "dir" here; it tells
                    // directories apart by the directory name extra.
                    intent.putExtra(getString(R.string.kw_userid), listItem.get(getString(R.string.kw_screenname)));
                    startActivity(intent);
                }
            }
        });
        // Long presses on the list now go through onCreateContextMenu and onContextItemSelected
        // below.
        registerForContextMenu(mFavoriteIdList);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The cast comes before the view check; for a ListView the menu info is an
        // AdapterContextMenuInfo that carries the pressed position.
        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
        if(view.getId() == R.id.favIdList) {
            ListView listView = (ListView) view;
            // The map is read again in onContextItemSelected from the menu info position, so
            // nothing from this lookup is kept.
            final Map<String, String> item = (Map<String, String>) listView.getItemAtPosition(adapterInfo.position);

            // set context menu
            if(item.get(getString(R.string.kw_datatype)).equals(getString(R.string.kw_datatype_directory))) {
                // The header quotes the directory name, for example a directory called Work gives
                // the title string followed by : "Work".
                menu.setHeaderTitle(getString(R.string.main_contextmenu_dir_title) + " : \"" + item.get(getString(R.string.kw_name)) + "\"");
                // All items share one group id so onContextItemSelected can ignore items from
                // other fragments' menus.
                menu.add(getResources().getInteger(R.integer.MAIN_CONTEXTMENU_GROUP_ID), getResources().getInteger(R.integer.MAIN_CONTEXTMENU_DIR_CHANGE_NAME), 0, getString(R.string.main_contextmenu_dir_change_name));
                menu.add(getResources().getInteger(R.integer.MAIN_CONTEXTMENU_GROUP_ID), getResources().getInteger(R.integer.MAIN_CONTEXTMENU_DIR_DELETE), 0, getString(R.string.main_contextmenu_dir_delete));
                menu.add(getResources().getInteger(R.integer.MAIN_CONTEXTMENU_GROUP_ID), getResources().getInteger(R.integer.MAIN_CONTEXTMENU_DIR_ALL_DELETE), 0, getString(R.string.main_contextmenu_dir_all_delete));
            } else {
                // Any row that is not a directory is treated as an id; the header shows display
                // name then handle, for example : "Alice @alice".
                menu.setHeaderTitle(getString(R.string.main_contextmenu_title_userid) + " : \"" + item.get(getString(R.string.kw_name)) + " @" + item.get(getString(R.string.kw_screenname)) + "\"");
                menu.add(getResources().getInteger(R.integer.MAIN_CONTEXTMENU_GROUP_ID), getResources().getInteger(R.integer.MAIN_CONTEXTMENU_ID_MOVE_DIR), 0, getString(R.string.main_contextmenu_title_move_dir));
                menu.add(getResources().getInteger(R.integer.MAIN_CONTEXTMENU_GROUP_ID), getResources().getInteger(R.integer.MAIN_CONTEXTMENU_MULTI_ID_MOVE_DIR), 0, getString(R.string.main_contextmenu_title_multi_move_dir));
                menu.add(getResources().getInteger(R.integer.MAIN_CONTEXTMENU_GROUP_ID), getResources().getInteger(R.integer.MAIN_CONTEXTMENU_ID_DELETE), 0, getString(R.string.main_contextmenu_item_delete_id));
                menu.add(getResources().getInteger(R.integer.MAIN_CONTEXTMENU_GROUP_ID), getResources().getInteger(R.integer.MAIN_CONTEXTMENU_MULTI_ID_DELETE), 0, getString(R.string.main_contextmenu_item_delete_multi_id));
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The superclass result is ignored; this method returns true only for the items it
        // handles.
        super.onContextItemSelected(item);
        // Context item selections are sent to every fragment, so returning false for other groups
        // lets them handle their own items.
        if(item.getGroupId() == getResources().getInteger(R.integer.MAIN_CONTEXTMENU_GROUP_ID)) {
            AdapterView.AdapterContextMenuInfo idinfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
            Map<String, String> selectedItem = (Map<String, String>)mFavoriteIdList.getItemAtPosition(idinfo.position);
            if(item.getItemId() == getResources().getInteger(R.integer.MAIN_CONTEXTMENU_DIR_CHANGE_NAME)) {
                DialogFragment dialogFragment = new ChangeNameOfIdDirectoryDialog();
                Bundle args = new Bundle();
                args.putString(getString(R.string.kw_directory_name), selectedItem.get(getString(R.string.kw_name)));
                dialogFragment.setArguments(args);
                // Targeting this fragment with a request code is what routes the dialog's result
                // back into onActivityResult, which reloads the list.
                dialogFragment.setTargetFragment(this, getResources().getInteger(R.integer.DIALOG_REQUESTCODE_DIRECTORY_CHANGE_NAME));
                dialogFragment.show(getActivity().getSupportFragmentManager(), "changenameofdirectory");
                return true;
            } else if(item.getItemId() == getResources().getInteger(R.integer.MAIN_CONTEXTMENU_DIR_DELETE)) {
                DialogFragment dialogFragment = new DeleteIdDirectoryDialog();
                Bundle args = new Bundle();
                args.putString(getString(R.string.kw_directory_name), selectedItem.get(getString(R.string.kw_name)));
                dialogFragment.setArguments(args);
                dialogFragment.setTargetFragment(this, getResources().getInteger(R.integer.DIALOG_REQUESTCODE_DELETE_DIRECTORY));
                dialogFragment.show(getActivity().getSupportFragmentManager(), "deletedirectory");
                return true;
            } else if(item.getItemId() == getResources().getInteger(R.integer.MAIN_CONTEXTMENU_DIR_ALL_DELETE)) {
                DialogFragment dialogFragment = new DeleteIdDirectoryWithIDDialog();
                Bundle args = new Bundle();
                args.putString(getString(R.string.kw_directory_name), selectedItem.get(getString(R.string.kw_name)));
                dialogFragment.setArguments(args);
                // This dialog reuses the plain-delete request code, so its result is handled by
                // the DELETE_DIRECTORY branch of onActivityResult.
                dialogFragment.setTargetFragment(this, getResources().getInteger(R.integer.DIALOG_REQUESTCODE_DELETE_DIRECTORY));
                dialogFragment.show(getActivity().getSupportFragmentManager(), "deletedirectorywithid");
                return true;
            } else if(item.getItemId() == getResources().getInteger(R.integer.MAIN_CONTEXTMENU_ID_MOVE_DIR)) {
                DialogFragment dialogFragment = new MoveDirectoryDialog();
                Bundle args = new Bundle();
                // The move dialog identifies the id by its screen name, not by display name.
                args.putString(getString(R.string.kw_screenname), selectedItem.get(getString(R.string.kw_screenname)));
                dialogFragment.setArguments(args);
                dialogFragment.setTargetFragment(this, getResources().getInteger(R.integer.DIALOG_REQUESTCODE_MOVE_DIR));
                dialogFragment.show(getActivity().getSupportFragmentManager(), "movedir");
                return true;
            } else if(item.getItemId() == getResources().getInteger(R.integer.MAIN_CONTEXTMENU_MULTI_ID_MOVE_DIR)) {
                DialogFragment dialogFragment = new MoveMultiIdToDirectoryDialog();
                Bundle args = new Bundle();
                // An explicit null goes under the directory-name key; the rows shown here are only
                // the ids whose Directory is null.
                args.putString(getString(R.string.kw_directory_name), null);
                dialogFragment.setArguments(args);
                dialogFragment.setTargetFragment(this, getResources().getInteger(R.integer.DIALOG_REQUESTCODE_MULTI_ID_MOVE_DIR));
                // The tag "movedir" is the same one the single-id move dialog uses.
                dialogFragment.show(getActivity().getSupportFragmentManager(), "movedir");
                return true;
            } else if(item.getItemId() == getResources().getInteger(R.integer.MAIN_CONTEXTMENU_ID_DELETE)) {
                DialogFragment dialogFragment = new DeleteFavoriteIDDialog();
                Bundle args = new Bundle();
                args.putString(getString(R.string.kw_screenname), selectedItem.get(getString(R.string.kw_screenname)));

                // The row type goes along with the screen name; from this menu it is always the id
                // type, since directories get the other menu.
                args.putString(getString(R.string.kw_datatype), selectedItem.get(getString(R.string.kw_datatype)));
                dialogFragment.setArguments(args);
                dialogFragment.setTargetFragment(this, getResources().getInteger(R.integer.DIALOG_REQUESTCODE_DELETE_ID));
                dialogFragment.show(getActivity().getSupportFragmentManager(), "deleteid");
                return true;
            } else if(item.getItemId() == getResources().getInteger(R.integer.MAIN_CONTEXTMENU_MULTI_ID_DELETE)) {
                DialogFragment dialogFragment = new DeleteMultiIDDialog();
                Bundle args = new Bundle();
                // Like the multi-move case, the directory name is passed as null for this
                // top-level list.
                args.putString(getString(R.string.kw_directory_name), null);
                dialogFragment.setArguments(args);
                dialogFragment.setTargetFragment(this, getResources().getInteger(R.integer.DIALOG_REQUESTCODE_DELETE_MULTI_ID));
                dialogFragment.show(getActivity().getSupportFragmentManager(), "deletemultiid");
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // On first display onViewCreated has already loaded the rows, and this loads them again;
        // the clear at the top of loadFavoriteId keeps rows from being doubled.
        if(mFavoriteIdList != null)
            loadFavoriteId();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are not read, so any result with one of these request codes causes a
        // full reload.
        if (requestCode == getResources().getInteger(R.integer.DIALOG_REQUESTCODE_DIRECTORY_CHANGE_NAME)){
            loadFavoriteId();
        }

        if (requestCode == getResources().getInteger(R.integer.DIALOG_REQUESTCODE_DELETE_DIRECTORY)){
            loadFavoriteId();
        }

        if (requestCode == getResources().getInteger(R.integer.DIALOG_REQUESTCODE_DELETE_DIRECTORY_WITH_ID)){
            loadFavoriteId();
        }

        if (requestCode == getResources().getInteger(R.integer.DIALOG_REQUESTCODE_MOVE_DIR)){
            loadFavoriteId();
        }

        if (requestCode == getResources().getInteger(R.integer.DIALOG_REQUESTCODE_MULTI_ID_MOVE_DIR)){
            loadFavoriteId();
        }

        if (requestCode == getResources().getInteger(R.integer.DIALOG_REQUESTCODE_DELETE_ID)){
            loadFavoriteId();
        }

        if (requestCode == getResources().getInteger(R.integer.DIALOG_REQUESTCODE_DELETE_MULTI_ID)){
            loadFavoriteId();
        }

        // The superclass call comes after the reloads, and other request codes only reach this
        // call.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private static FavoriteIdDao getFavoriteIdDao(Context c){
        // The application object must be MyApplication; otherwise the cast throws
        // ClassCastException.
        return ((MyApplication)c.getApplicationContext()).getDaoSession().getFavoriteIdDao();
    }

    private static IdDirectoryDao getIdDirectoryDao(Context c){
        return ((MyApplication)c.getApplicationContext()).getDaoSession().getIdDirectoryDao();
    }

    private void loadFavoriteId() {
        // DirectoryデータからListViewにセット
        if(mIdAdapter != null) {
            // Clearing first makes the method idempotent, so onStart, onViewCreated and every
            // dialog result can call it without duplicating rows.
            mIdAdapter.clear();
        }

        // Directories are added before ids, so they always sit at the top of the list, in
        // descending Date order among themselves.
        List<IdDirectory> idDirList = getIdDirectoryDao(getActivity()).queryBuilder()
                .orderDesc(IdDirectoryDao.Properties.Date).list();
        for(IdDirectory iddir : idDirList) {
            Map<String, String> item = new HashMap<String, String>();

            // Directory rows get the fixed screen name "dir" and an empty image URL, since they
            // have no Twitter account behind them.
            item.put(getString(R.string.kw_screenname), "dir");
            // The directory name is the key the rename and delete dialogs and IdDirectoryActivity
            // receive.
            item.put(getString(R.string.kw_name), iddir.getName());
            item.put(getString(R.string.kw_imageurl), "");
            item.put(getString(R.string.kw_date),iddir.getDate());
            item.put(getString(R.string.kw_datatype), getString(R.string.kw_datatype_directory));
            mIdAdapter.add(item);
        }

        // FavIdデータからListViewにセット
        List<FavoriteId> list = getFavoriteIdDao(getActivity()).queryBuilder()
                .where(FavoriteIdDao.Properties.Directory.isNull())
                .orderDesc(FavoriteIdDao.Properties.Date).list();
        for(FavoriteId id : list) {
            Map<String, String> item = new HashMap<String, String>();
            // screenname: TwitterID name: Twitterの表示名(String)
            item.put(getString(R.string.kw_screenname), id.getScreenname());
            item.put(getString(R.string.kw_name), id.getName());
            item.put(getString(R.string.kw_imageurl), id.getImageurl());
            item.put(getString(R.string.kw_date), id.getDate());
            // The id datatype marks the row as an account, which selects the timeline tap and the
            // move and delete menu.
            item.put(getString(R.string.kw_datatype), getString(R.string.kw_datatype_id));
            mIdAdapter.add(item);
        }
    }
}
