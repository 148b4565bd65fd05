/*
 * Shows the conversation around one tweet, loaded in the background, and offers per-tweet actions.
 * The user and tweet IDs come from intent extras, or from query parameters of the intent's data
 * URI when the user ID extra is missing. A GetConversationAsyncLoader with ID 0 fetches the
 * statuses while a progress dialog is shown, and onLoadFinished fills the TweetListAdapter. Across
 * re-creation, onSaveInstanceState stores the statuses and scroll offset and
 * onRestoreInstanceState rebuilds the adapter from them. A long press offers adding the author to
 * the NG list, copying the tweet's text, or opening the tweet in a browser.
 */
package net.obsario.torastwitterreader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.obsario.torastwitterreader.adapter.TweetListAdapter;
import net.obsario.torastwitterreader.asyncloader.GetConversationAsyncLoader;
import net.obsario.torastwitterreader.dialog.AddIDToNGDialog;
import net.obsario.torastwitterreader.dialog.CopyTextInTweetDialog;
import net.obsario.torastwitterreader.dialog.MyProgressDialogFragment;

import twitter4j.Status;

public class ShowConversationActivity extends AppCompatActivity {
    private ListView mListView;
    private TweetListAdapter mTweetListAdapter;
    /**
     * Shown as the toolbar title; not used to load tweets.
     */
    private String mUserId;
    /**
     * The only input the loader needs, passed to it through the loader bundle.
     */
    private String mTweetId;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showtweets);
        mUserId = getIntent().getStringExtra(getString(R.string.kw_userid));
        mTweetId = getIntent().getStringExtra(getString(R.string.kw_tweetid));
        // With no user ID extra, both IDs are taken from the data URI's query parameters instead
        // of the extras.
        if(mUserId == null){
            Uri uri = getIntent().getData();
            mUserId = uri.getQueryParameter(getString(R.string.kw_userid));
            mTweetId = uri.getQueryParameter(getString(R.string.kw_tweetid));
        }

        /*
         * Toolbar
         */
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(mToolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle(mUserId);
            getSupportActionBar().setSubtitle(getString(R.string.conversation_subtitle));
            //Enable back button
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Button button = (Button) findViewById(R.id.btn_addFavorite);
        button.setEnabled(false);
        button.setVisibility(View.GONE);

        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        // Pull-to-refresh is off; the list is filled only by the loader or from saved state.
        swipeRefresh.setEnabled(false);

        // The loader and a fresh adapter are set up on first creation, and again after re-creation
        // while this screen's loader exists, so that initLoader hands its result to this activity.
        // The saved adapter and list come from onRestoreInstanceState, which runs after onCreate.
        if (savedInstanceState == null || getSupportLoaderManager().getLoader(0) != null) {
            mTweetListAdapter = new TweetListAdapter(this);
            mTweetListAdapter.setConversationFlag(true);
            mListView = (ListView) findViewById(R.id.listView);
            mListView.setAdapter(mTweetListAdapter);

            Bundle bundle = new Bundle();
            // onCreateLoader reads the tweet ID back from this bundle.
            bundle.putString(getString(R.string.kw_tweetid), mTweetId);

            // ID 0 must match the getLoader(0) check above, otherwise re-creation would not
            // reconnect to the running loader.
            getSupportLoaderManager().initLoader(0, bundle, new LoaderManager.LoaderCallbacks<List<Status>>() {
                @Override
                public Loader<List<Status>> onCreateLoader(int id, Bundle bundle) {
                    // The progress dialog is shown only when a new loader is created. A loader
                    // that already exists returns its result without calling onCreateLoader.
                    MyProgressDialogFragment.newInstance(getString(R.string.msg_progressdialog))
                            .show(getSupportFragmentManager(), "progress");

                    GetConversationAsyncLoader asyncLoader = new GetConversationAsyncLoader(getApplicationContext());
                    // The bundle is checked for null before the tweet ID is read from it.
                    if (bundle != null) {
                        asyncLoader.setTweetId(bundle.getString(getString(R.string.kw_tweetid)));
                    }
                    return asyncLoader;
                }

                @Override
                public void onLoadFinished(Loader<List<Status>> loader, List<Status> data) {
                    // A null result leaves the current rows untouched, but the progress dialog
                    // below is still dismissed.
                    if (data != null) {
                        // Clearing first replaces rows instead of appending when a result is
                        // delivered again.
                        mTweetListAdapter.clear();
                        // The callback uses the mTweetListAdapter field at call time, so results
                        // go to whichever adapter is current, including one built in
                        // onRestoreInstanceState.
                        for (Status status : data) {
                            mTweetListAdapter.add(status);
                        }
                    }

                    MyProgressDialogFragment.dismiss(getSupportFragmentManager());
                }

                @Override
                public void onLoaderReset(Loader<List<Status>> loader) {
                }
            });
        }

        // On re-creation the list view is otherwise only set in onRestoreInstanceState
        if (mListView == null) {
            mListView = (ListView) findViewById(R.id.listView);
        }
        // Needed so that a long press on a tweet calls onCreateContextMenu.
        registerForContextMenu(mListView);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (mTweetListAdapter != null) {
            // Copied into an ArrayList, which is Serializable, so the cast and putSerializable are
            // valid for the list itself.
            List<Status> list = new ArrayList<>();
            for (int i = 0; i < mTweetListAdapter.getCount(); i++) {
                list.add(mTweetListAdapter.getItem(i));
            }
            savedInstanceState.putSerializable("list", (Serializable) list);
        }

        if (mListView != null) {
            // Both the first visible position and its pixel offset are saved, e.g. position 5 with
            // top -30 restores row 5 scrolled 30 pixels above the list's top edge.
            int position = mListView.getFirstVisiblePosition();
            View firstChild = mListView.getChildAt(0);
            // With no child views yet there is no offset, so 0 is stored.
            int y = firstChild == null ? 0 : firstChild.getTop();
            savedInstanceState.putInt("position", position);
            savedInstanceState.putInt("y", y);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        /*
         * Note: Init Adapter
         */
        mTweetListAdapter = new TweetListAdapter(this);
        mTweetListAdapter.setConversationFlag(true);

        /*
         * Note: Init ListView
         */
        List<Status> list = (List<Status>)savedInstanceState.getSerializable("list");

        for (int i = 0; i < list.size(); i++) {
            mTweetListAdapter.add(list.get(i));
        }

        mListView = (ListView) findViewById(R.id.listView);
        mListView.setAdapter(mTweetListAdapter);

        // getInt returns 0 for an absent key, which restores to the top of the list.
        int position = savedInstanceState.getInt("position");
        int y = savedInstanceState.getInt("y");

        mListView.setSelectionFromTop(position, y);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean retVal = true;
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The status comes from the adapter, so the header shows the tweet's author name and
        // screen name.
        Status status = (Status) mListView.getItemAtPosition(adapterInfo.position);

        menu.setHeaderTitle(getString(R.string.search_contextmenu_title) + ":" + status.getUser().getName() + "@" + status.getUser().getScreenName());
        menu.add(getResources().getInteger(R.integer.SEARCH_CONTEXTMENU_GROUP),
                getResources().getInteger(R.integer.SEARCH_CONTEXTMENU_ADD_TO_NG),
                0, getString(R.string.search_contextmenu_item_addng));
        menu.add(getResources().getInteger(R.integer.SEARCH_CONTEXTMENU_GROUP),
                getResources().getInteger(R.integer.SEARCH_CONTEXTMENU_COPY_TEXT),
                0, getString(R.string.search_contextmenu_copy_text));
        menu.add(getResources().getInteger(R.integer.SEARCH_CONTEXTMENU_GROUP),
                getResources().getInteger(R.integer.SEARCH_CONTEXTMENU_OPEN_WEBBROWSER),
                0, getString(R.string.search_contextmenu_open_webbrowser));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Status status = (Status) mListView.getItemAtPosition(info.position);
        if (item.getGroupId() == getResources().getInteger(R.integer.SEARCH_CONTEXTMENU_GROUP)) {
            if (item.getItemId() == getResources().getInteger(R.integer.SEARCH_CONTEXTMENU_ADD_TO_NG)) {
                DialogFragment dialog = new AddIDToNGDialog();
                Bundle args = new Bundle();
                // The whole status is passed, serialized into the dialog arguments.
                args.putSerializable(getString(R.string.kw_status), status);
                dialog.setArguments(args);
                dialog.show(getSupportFragmentManager(), "addtong");
                return true;
            } else if (item.getItemId() == getResources().getInteger(R.integer.SEARCH_CONTEXTMENU_COPY_TEXT)) {
                DialogFragment dialog = new CopyTextInTweetDialog();
                Bundle args = new Bundle();
                int wantedPosition = info.position;
                int firstPosition = mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount(); // This is the same as child #0
                // Child views exist only for visible rows, so the adapter position is turned into
                // a child index, e.g. position 12 with first visible 10 and no headers gives child
                // 2.
                int wantedChild = wantedPosition - firstPosition;
                View rowView = mListView.getChildAt(wantedChild);
                // Name, screen name and text are read from the row's TextViews as displayed, not
                // from the Status object.
                args.putString(getString(R.string.kw_name), ((TextView) rowView.findViewById(R.id.name)).getText().toString());
                args.putString(getString(R.string.kw_screenname), ((TextView) rowView.findViewById(R.id.screen_name)).getText().toString());
                args.putString(getString(R.string.kw_text), ((TextView) rowView.findViewById(R.id.text)).getText().toString());
                dialog.setArguments(args);
                dialog.show(getSupportFragmentManager(), "copytext");

                return true;
            } else if (item.getItemId() == getResources().getInteger(R.integer.SEARCH_CONTEXTMENU_OPEN_WEBBROWSER)) {
                // The web address is built from the author's screen name and the numeric status
                // ID.
                String url = "https://twitter.com/" + status.getUser().getScreenName() + "/status/" + status.getId();
                Uri webpage = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(intent);
                return true;
            }
        }
        // False lets other handlers process items outside this menu group.
        return false;
    }
}
