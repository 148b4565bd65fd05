/*
 * Shows a search screen with a query box, a spinner for choosing a saved search setting, a button
 * that opens the settings screen, and a list of favourite words read through the greenDAO session
 * held by MyApplication. Submitting a query or tapping a word starts ShowSearchResultActivity with
 * the word stored under the kw_searchword string key. A long press opens a context menu whose
 * delete entries show dialogs targeted back at this fragment, and their request codes trigger a
 * list reload in onActivityResult. The spinner position is stored through MyPreferenceManager, and
 * onStart reloads the words and refreshes the spinner labels from the database each time the
 * fragment becomes visible.
 */
package net.obsario.torastwitterreader.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SearchView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import greendao.FavoriteWord;
import greendao.FavoriteWordDao;
import greendao.SearchSetting;
import greendao.SearchSettingDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obsario.torastwitterreader.MyApplication;
import net.obsario.torastwitterreader.R;
import net.obsario.torastwitterreader.SearchSettingActivity;
import net.obsario.torastwitterreader.ShowSearchResultActivity;
import net.obsario.torastwitterreader.adapter.SearchWordAdapter;
import net.obsario.torastwitterreader.dialog.DeleteMultiWordDialog;
import net.obsario.torastwitterreader.dialog.DeleteWordDialog;
import net.obsario.torastwitterreader.utils.MyPreferenceManager;

public class FavoriteWordFragment extends Fragment {
    private SearchView mSearchView;
    private AppCompatSpinner mSearchSettingSpinner;
    private Button mSearchSettingButton;
    private  ListView mFavoriteWordList;
    private SearchWordAdapter mWordAdapter;
    private ArrayAdapter<String> mSpinnerAdapter;
    /**
     * Takes no arguments; each call returns a new fragment with empty state, and all views are
     * bound later in onCreateView.
     */
    public static FavoriteWordFragment getInstance() {
        return new FavoriteWordFragment();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container, as the fragment framework attaches the
        // returned view itself. The four view fields are assigned here, so onViewCreated and
        // onStart may use them.
        View view = inflater.inflate(R.layout.fragment_main_search, container, false);
        mSearchView = (SearchView) view.findViewById(R.id.searchView);
        mSearchSettingSpinner = (AppCompatSpinner) view.findViewById(R.id.spinner_searchsetting);
        mSearchSettingButton = (Button) view.findViewById(R.id.btn_searchsetting);
        mFavoriteWordList = (ListView) view.findViewById(R.id.favWordList);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Keeps the search field always expanded and shows a submit button, so a query can be sent
        // without first tapping an icon.
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setSubmitButtonEnabled(true);
        mSearchView.setQueryHint(getString(R.string.main_searchview_hint));
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent intent = new Intent(getActivity(),ShowSearchResultActivity.class);
                intent.putExtra(getString(R.string.kw_searchword),query);
                startActivity(intent);
                // Returning false after starting the activity lets the SearchView still run its
                // own default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // The adapter must exist before setSpinnerItems runs, because that method fills it and
        // attaches it to the spinner.
        mSpinnerAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item);
        mSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setSpinnerItems();
        mSearchSettingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter position is saved as the setting number: position 0 is the disable
                // entry, and position i for i of 1 or more is the label built for the
                // SearchSetting row with id i.
                MyPreferenceManager.setSettingNumber(FavoriteWordFragment.this.getContext(),position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mSearchSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),SearchSettingActivity.class);
                startActivity(intent);
            }
        });

        // The list adapter is created and attached before loadFavoriteWord, which adds rows
        // straight into it.
        mWordAdapter = new SearchWordAdapter(getActivity());
        mFavoriteWordList.setAdapter(mWordAdapter);
        loadFavoriteWord();
        mFavoriteWordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row is the map built in loadFavoriteWord, so reading the same kw_searchword
                // key returns the word shown in that row.
                Map<String,String> searchWord = (Map<String,String>)mFavoriteWordList.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(),ShowSearchResultActivity.class);
                intent.putExtra(getString(R.string.kw_searchword),searchWord.get(getString(R.string.kw_searchword)));
                startActivity(intent);
            }
        });
        // Long presses on the list then reach onCreateContextMenu.
        registerForContextMenu(mFavoriteWordList);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
        if(view.getId() == R.id.favWordList) {

            ListView listView = (ListView) view;
            Map<String, String> item = (Map<String, String>) listView.getItemAtPosition(adapterInfo.position);
            // With a word such as abc, the header reads the title string, then a colon, then "abc"
            // in quotes.
            menu.setHeaderTitle(getString(R.string.main_contextmenu_title_word) + " : \"" + item.get(getString(R.string.kw_searchword)) + "\"");

            // Both entries share one group id, which onContextItemSelected checks first so that
            // menu items from other sources fall through and return false.
            menu.add(getResources().getInteger(R.integer.MAIN_CONTEXTMENU_GROUP_WORD), getResources().getInteger(R.integer.MAIN_CONTEXTMENU_WORD_DELETE), 0, getString(R.string.main_contextmenu_item_delete_word));
            menu.add(getResources().getInteger(R.integer.MAIN_CONTEXTMENU_GROUP_WORD), getResources().getInteger(R.integer.MAIN_CONTEXTMENU_WORD_MULTI_DELETE), 0, getString(R.string.main_contextmenu_item_delete_multi_word));
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);
        if (item.getGroupId() == getResources().getInteger(R.integer.MAIN_CONTEXTMENU_GROUP_WORD)) {
            AdapterView.AdapterContextMenuInfo wordinfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // The menu info holds the long-pressed position, so the same row map is looked up
            // again to get the word to delete.
            Map<String, String> delWord = (Map<String, String>) mFavoriteWordList.getItemAtPosition(wordinfo.position);
            if (item.getItemId() == getResources().getInteger(R.integer.MAIN_CONTEXTMENU_WORD_DELETE)) {
                DialogFragment dialogFragment = new DeleteWordDialog();
                Bundle args = new Bundle();
                // Only the chosen word is passed to the single-delete dialog; the multi-delete
                // dialog below gets no arguments.
                args.putString("deleteword", delWord.get(getString(R.string.kw_searchword)));
                dialogFragment.setArguments(args);
                // Registering this fragment as target with a request code lets the dialog's result
                // reach onActivityResult here.
                dialogFragment.setTargetFragment(this, getResources().getInteger(R.integer.DIALOG_REQUESTCODE_DELETE_WORD));

                dialogFragment.show(getActivity().getSupportFragmentManager(), "deleteword");

                return true;
            }

            if (item.getItemId() == getResources().getInteger(R.integer.MAIN_CONTEXTMENU_WORD_MULTI_DELETE)) {
                DialogFragment dialogFragment = new DeleteMultiWordDialog();
                dialogFragment.setTargetFragment(this, getResources().getInteger(R.integer.DIALOG_REQUESTCODE_DELETE_MULTI_WORD));

                dialogFragment.show(getActivity().getSupportFragmentManager(), "deletemultiword");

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
        // The null checks skip this work when no view has been created yet; once onViewCreated has
        // run, both the list and the spinner adapter exist.
        if(mFavoriteWordList != null)
            loadFavoriteWord();
        if(mSearchSettingSpinner != null) {
            // Loops over ids 1 to NumberOfSettingFiles minus 1, matching the spinner positions.
            // Only ids that have a stored row get a new label; the others keep the label they
            // already have.
            for(int i = 1 ;i < getResources().getInteger(R.integer.NumberOfSettingFiles) ; i++) {
                List<SearchSetting> list = getSearchSettingDao(getContext()).queryBuilder().where(SearchSettingDao.Properties.Id.eq(i)).list();
                if(list.size() > 0) {
                    String delItem = mSpinnerAdapter.getItem(i);
                    String insertItem;
                    if(list.get(0).getFilename() != null) {
                        insertItem = "setting" + String.valueOf(i) + ":" + list.get(0).getFilename();
                    }else {
                        insertItem = "setting" + String.valueOf(i);
                    }
                    // Removing the old label and inserting the new one at i keeps the position
                    // equal to the setting id, so the saved setting number still selects the same
                    // entry.
                    mSpinnerAdapter.remove(delItem);
                    mSpinnerAdapter.insert(insertItem,i);
                }
            }

            // The saved selection is applied again after the labels change; when nothing has been
            // saved it is 1, the first setting entry.
            mSearchSettingSpinner.setSelection(MyPreferenceManager.getSettingNumber(getContext()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == getResources().getInteger(R.integer.DIALOG_REQUESTCODE_DELETE_WORD)) {
            // Both delete request codes lead to the same action, a full reload of the list from
            // the database.
            loadFavoriteWord();
        }
        else if(requestCode == getResources().getInteger(R.integer.DIALOG_REQUESTCODE_DELETE_MULTI_WORD)) {
            loadFavoriteWord();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private static FavoriteWordDao getFavoriteWordDao(Context c) {
        return ((MyApplication) c.getApplicationContext()).getDaoSession().getFavoriteWordDao();
    }

    private void loadFavoriteWord() {
        if(mWordAdapter != null)
            mWordAdapter.clear();
        // Newest entries come first when Date strings sort the same way as their dates, since rows
        // are ordered by the Date property descending.
        List<FavoriteWord> list = getFavoriteWordDao(getActivity()).queryBuilder().orderDesc(FavoriteWordDao.Properties.Date).list();
        for(FavoriteWord word : list) {
            Map<String,String> item = new HashMap<>();
            // The row keys are the kw_searchword and kw_date string resources; the click and
            // context menu code read the word back with the same key.
            item.put(getString(R.string.kw_searchword),word.getWord());
            item.put(getString(R.string.kw_date),word.getDate());
            mWordAdapter.add(item);
        }
    }

    private static SearchSettingDao getSearchSettingDao(Context c) {
        return ((MyApplication) c.getApplicationContext()).getDaoSession().getSearchSettingDao();
    }
    private void setSpinnerItems() {
        if(mSpinnerAdapter != null) {
            mSpinnerAdapter.clear();
        }
        // The spinner list is built from scratch: index 0 is the disable entry, then one label per
        // setting id. With NumberOfSettingFiles of 4 and only row 2 stored, with file name a, the
        // list is disable, setting1, setting2:a, setting3.
        mSpinnerAdapter.add(getString(R.string.setting_disable_setting));
        for(int i = 1 ;i < getResources().getInteger(R.integer.NumberOfSettingFiles); i++) {
            List<SearchSetting> setting = getSearchSettingDao(getContext()).queryBuilder().where(SearchSettingDao.Properties.Id.eq(i)).list();
            if(setting.size() > 0) {
                if(setting.get(0).getFilename() != null)
                    mSpinnerAdapter.add("setting" + String.valueOf(i) + ":" + setting.get(0).getFilename());
                else
                    mSpinnerAdapter.add("setting" + String.valueOf(i));
            }
            else {
                mSpinnerAdapter.add("setting" + String.valueOf(i));
            }
        }

        // The adapter is attached before setSelection, so the saved index refers to entries that
        // already exist.
        mSearchSettingSpinner.setAdapter(mSpinnerAdapter);
        mSearchSettingSpinner.setSelection(MyPreferenceManager.getSettingNumber(getContext()));


    }

}
