/*
 * Shows a paged list of tweets for a multi-user timeline, loaded through loader id 0, which is
 * backed by GetMultiUsersTimelineAsyncLoader. onCreate starts the first page, the scroll listener
 * asks for further pages near the end of the list, and onLoadFinished appends the tweets and keeps
 * the loader's next query in mSearchQuery. The flags isAsyncTaskRunning and isSearchFinished gate
 * paging. Saving and restoring state carries the list, the scroll offset, the next query and the
 * finished flag across recreation. A context menu copies a tweet's text or opens it in a browser,
 * and leaving the screen goes through an interstitial ad before finish.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.nend.android.NendAdInterstitial;
import net.obsario.torastwitterreader.adapter.TweetListAdapter;
import net.obsario.torastwitterreader.asyncloader.GetMultiUsersTimelineAsyncLoader;
import net.obsario.torastwitterreader.dialog.CopyTextInTweetDialog;
import net.obsario.torastwitterreader.dialog.MyProgressDialogFragment;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Status;

public class ShowMultiUsersTimelineActivity extends AppCompatActivity {
    /**
     * Next-page query read from the loader after each load; it is null until the first load
     * finishes. It is saved with the state and passed to startSearchLoader when paging resumes
     * after recreation.
     */
    private Query mSearchQuery;

    private ListView mListView;

    private MyProgressDialogFragment mProgressDialogFragment;

    /**
     * Becomes true when a load returns a null result; it then stops all further paging until a
     * pull-to-refresh resets it.
     */
    private boolean isSearchFinished;
    /**
     * True from the start of a load until onLoadFinished, so repeated scroll events don't start
     * overlapping loads.
     */
    private boolean isAsyncTaskRunning = false;
    private String mSearchWord;
    private TweetListAdapter mTweetListAdapter;
    /**
     * Set by onRestoreInstanceState and cleared by the first paging scroll event that uses it.
     */
    private boolean mRestartAsyncTaskLoaderFlag; //画面回転時にrestartLoader()を利用する

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showtweets);
        // Preloads the interstitial so showMyNendFinishAd can show it when the user leaves.
        NendAdInterstitial.loadAd(getApplicationContext(),
                "YOUR_NEND_API_KEY", 0);

        // Only a fresh start resets these fields; on recreation onRestoreInstanceState runs after
        // onCreate and sets them from the bundle.
        if (savedInstanceState == null) {
            mSearchQuery = null;
            mRestartAsyncTaskLoaderFlag = false;
        }
        // The search word goes into every loader's bundle; the directory name is used only as the
        // toolbar title.
        mSearchWord = getIntent().getStringExtra(getString(R.string.kw_searchword));
        String directoryName = getIntent().getStringExtra(getString(R.string.kw_directory_name));
        //add fav btn
        Button btn = (Button) findViewById(R.id.btn_addFavorite);
        // The favorite button in this layout is disabled and hidden on this screen.
        btn.setEnabled(false);
        btn.setVisibility(View.GONE);

        isSearchFinished = false;
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(directoryName);
            getSupportActionBar().setSubtitle(getString(R.string.multitimeline_subtitle));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mTweetListAdapter = new TweetListAdapter(this);
        mTweetListAdapter.setSearchResultFlag(true);
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setAdapter(mTweetListAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                /*
                すべてのツイートを表示し終わったら(isSearchFinished = trueの場合)
                これ以上ロードを行わない
                 */
                if (isSearchFinished || totalItemCount == 0) return;

                /*
                タイムラインの最後から一定数くらいの場所までスクロールしたら
                Asyncloaderを用いて次のリストを読み込む
                 */
                if (totalItemCount - 10 < firstVisibleItem + visibleItemCount && !isAsyncTaskRunning) {
                    // Reached once fewer than ten rows remain below the viewport. For example,
                    // with 40 rows, first visible 25 and 6 visible, 30 < 31 starts a load; at
                    // first visible 24, 30 < 30 does not. After recreation the loader is restarted
                    // with the saved query; otherwise the existing loader 0 is asked to load
                    // again.
                    if (mRestartAsyncTaskLoaderFlag) {
                        startSearchLoader(mSearchQuery);
                        mRestartAsyncTaskLoaderFlag = false;
                    } else {
                        getSupportLoaderManager().getLoader(0).startLoading();
                    }
                    // Set here as well because the startLoading branch does not pass through
                    // startSearchLoader.
                    isAsyncTaskRunning = true;
                }
                // The progress dialog is shown again only when the very last row is visible while
                // a load is still running.
                if (totalItemCount == firstVisibleItem + visibleItemCount && isAsyncTaskRunning
                        && mProgressDialogFragment.getDialog() != null) {
                    mProgressDialogFragment.getDialog().show();
                }
            }
        });

        final SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh empties the list and restarts from the first page with a null
                // query. The refresh spinner is hidden at once because the progress dialog shows
                // the load instead.
                mTweetListAdapter.clear();
                isSearchFinished = false;
                startSearchLoader(null);

                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });

        // On recreation no load is started here. onRestoreInstanceState refills the list and the
        // scroll listener resumes paging; a first page that was still loading is loaded again there.
        if (savedInstanceState == null) {
            startSearchLoader(null);
        }

        registerForContextMenu(mListView);
    }

    /**
     * Replaces loader 0 through restartLoader, with a bundle holding the search word and the query
     * (null for the first page). Any previous loader 0 and its callbacks are discarded.
     */
    private void startSearchLoader(Query query) {
        Bundle bundle = new Bundle();
        bundle.putString(getString(R.string.kw_searchword), mSearchWord);
        bundle.putSerializable("query", query);
        getSupportLoaderManager().restartLoader(0, bundle, new LoaderManager.LoaderCallbacks<QueryResult>() {
            @Override
            public Loader<QueryResult> onCreateLoader(int id, Bundle bundle) {
                // A new progress dialog fragment is made for each loader, and this field is what
                // onScroll and onLoadFinished later show and dismiss.
                mProgressDialogFragment = MyProgressDialogFragment.newInstance(getString(R.string.msg_progressdialog));
                mProgressDialogFragment.show(getSupportFragmentManager(), "progress");
                GetMultiUsersTimelineAsyncLoader loader = new GetMultiUsersTimelineAsyncLoader(getApplicationContext());
                if (bundle != null) {
                    loader.setSearchWord(bundle.getString(getString(R.string.kw_searchword)));
                    Query q = (Query) bundle.getSerializable("query");
                    // Without a query the loader gets only the search word.
                    if (q != null) {
                        loader.setQuery(q);
                    }
                }
                return loader;
            }

            @Override
            public void onLoadFinished(Loader<QueryResult> loader, QueryResult result) {
                /*
                これ以上ロードの必要なし
                 */
                if (result == null) {
                    // A null result is taken as the end of the timeline, so the user is told and
                    // paging stops.
                    showToast(getString(R.string.search_msg_searchfinished));
                    isSearchFinished = true;
                }

                /*
                ツイートを読み込んだ結果をQueryResultオブジェクトから取り出す
                 */
                if (result != null) {
                    for (Status status : result.getTweets()) {
                        mTweetListAdapter.add(status);
                    }
                }
                // Clearing this lets the scroll listener request the next page.
                isAsyncTaskRunning = false;
                if (mProgressDialogFragment.getDialog() != null) {
                    mProgressDialogFragment.getDialog().dismiss();
                }

                GetMultiUsersTimelineAsyncLoader l = (GetMultiUsersTimelineAsyncLoader) loader;
                // Stores the query for the next page; it is also what onSaveInstanceState writes
                // out.
                mSearchQuery = l.getNextQuery();
            }

            @Override
            public void onLoaderReset(Loader<QueryResult> loader) {
            }
        });
        // Set after the restart so scroll events that arrive while the load runs don't start a
        // second one.
        isAsyncTaskRunning = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mTweetListAdapter != null) {
            // Copies the adapter rows into an ArrayList, which is Serializable, so the cast below
            // holds and the list fits in the bundle.
            List<Status> list = new ArrayList<>();
            //データをローカルに移す
            for (int i = 0; i < mTweetListAdapter.getCount(); i++) {
                list.add(mTweetListAdapter.getItem(i));
            }
            outState.putSerializable("list", (Serializable) list);
        }
        // Saved only when a row view exists; otherwise restore reads the defaults 0 and 0 and
        // shows the top of the list.
        if (mListView != null && mListView.getChildAt(0) != null) {
            int position = mListView.getFirstVisiblePosition();
            int y = mListView.getChildAt(0).getTop();
            outState.putInt("position", position);
            outState.putInt("y", y);
        }
        outState.putSerializable("query", mSearchQuery);
        outState.putBoolean("searchfinished", isSearchFinished);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onRestoreInstanceState runs after onCreate, so this adapter replaces the empty one built
        // there and is refilled from the saved list.
        mTweetListAdapter = new TweetListAdapter(this);
        mTweetListAdapter.setSearchResultFlag(true);
        List<Status> list = (List<Status>) savedInstanceState.getSerializable("list");
        for (int i = 0; i < list.size(); i++) {
            mTweetListAdapter.add(list.get(i));
        }

        mListView = (ListView) findViewById(R.id.listView);
        mListView.setAdapter(mTweetListAdapter);
        int position = savedInstanceState.getInt("position");
        int y = savedInstanceState.getInt("y");
        // Puts the saved row back at the same pixel offset. For example, position 12 with y -35
        // shows row 12 with its top 35 px above the list's top edge.
        mListView.setSelectionFromTop(position, y);

        mSearchQuery = (Query) savedInstanceState.getSerializable("query");
        // Makes the next paging scroll restart the loader with the restored query instead of
        // calling startLoading on a loader 0 that has no callbacks here.
        mRestartAsyncTaskLoaderFlag = true;
        isSearchFinished = savedInstanceState.getBoolean("searchfinished");
        // The scroll listener waits for rows, so a first page that was still loading is loaded
        // again here, in place of the restored progress dialog.
        if (list.isEmpty() && !isSearchFinished) {
            MyProgressDialogFragment.dismiss(getSupportFragmentManager());
            startSearchLoader(null);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterinfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The long-pressed row is found from the adapter position in the menu info.
        Status status = (Status) mListView.getItemAtPosition(adapterinfo.position);

                /*
        メニューの表示
         */
        menu.setHeaderTitle(getString(R.string.search_contextmenu_title) + ":" + status.getUser().getName() + "@" +status.getUser().getScreenName());
        // Both items share one group, so onContextItemSelected can filter on the group before
        // checking the item id.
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
        // Reads the tweet again from the stored adapter position, not from the view that was
        // pressed.
        Status status = (Status) mListView.getItemAtPosition(info.position);


        if (item.getGroupId() == getResources().getInteger(R.integer.SEARCH_CONTEXTMENU_GROUP)) {
            if (item.getItemId() == getResources().getInteger(R.integer.SEARCH_CONTEXTMENU_COPY_TEXT)) {
                //create dialog
                DialogFragment dialogFragment = new CopyTextInTweetDialog();
                Bundle args = new Bundle();
                int wantedPosition = info.position;
                // getChildAt takes an index among the visible child views, not an adapter
                // position. For example, with position 15, first visible 12 and no header views,
                // the child index is 3.
                int firstPosition = mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount();
                int wantedChild = wantedPosition - firstPosition;
                View view = mListView.getChildAt(wantedChild);
                // Name, screen name and text are read from the row's views as they are shown, not
                // from the Status object.
                args.putString(getString(R.string.kw_name), ((TextView) view.findViewById(R.id.name)).getText().toString());
                args.putString(getString(R.string.kw_screenname), ((TextView) view.findViewById(R.id.screen_name)).getText().toString());
                args.putString(getString(R.string.kw_text), ((TextView) view.findViewById(R.id.text)).getText().toString());
                dialogFragment.setArguments(args);
                dialogFragment.show(getSupportFragmentManager(), "copytext");
                return true;
            } else if (item.getItemId() == getResources().getInteger(R.integer.SEARCH_CONTEXTMENU_OPEN_WEBBROWSER)) {
                // Builds the tweet's permalink from the author's screen name and the status id.
                String url = "https://twitter.com/" + status.getUser().getScreenName() + "/status/" + status.getId();
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The Up button takes the same exit path as Back.
                showMyNendFinishAd();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the activity closes only through finish() calls in
        // showMyNendFinishAd.
        showMyNendFinishAd();
    }

    private void showMyNendFinishAd(){
        NendAdInterstitial.NendAdInterstitialShowResult result =
                NendAdInterstitial.showAd(this, new NendAdInterstitial.OnClickListener() {
                    @Override
                    public void onClick(NendAdInterstitial.NendAdInterstitialClickType type) {
                        switch (type) {
                            case CLOSE:
                                // Closing the ad ends the activity; other click types leave it
                                // open.
                                finish();
                                break;
                            default:
                                break;
                        }

                    }
                });
        // If the ad cannot be shown for any of these three reasons, the activity finishes at once;
        // for any other result it stays open until the ad's close click.
        switch (result) {
            case AD_LOAD_INCOMPLETE:
                finish();
                break;
            case AD_DOWNLOAD_INCOMPLETE:
                finish();
                break;
            case AD_FREQUENCY_NOT_RECHABLE:
                finish();
                break;
            default:
                break;
        }
    }
    private void showToast(String text) {
        // Long duration, used for the end-of-timeline message.
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }
}
